; rec_load.cs: if load("sv") and read() (jf needs booleans), RecB = [n+1, s, !b, a]
; (+ adds only numbers, ! takes only booleans).
func Main_0
    push.s "sv"
    push.i 1
    call #357096402/1      ; native: select
    jf idle
    push.i 1
    call #484543176/0      ; native: read
    jf idle
    push.s "n"
    push.i 1
    call #153060575/1      ; native: get
    push.i 1
    binop +
    append 0
    push.s "s"
    push.i 1
    call #153060575/1
    append 0
    push.s "b"
    push.i 1
    call #153060575/1
    unop !
    append 0
    push.s "a"
    push.i 1
    call #153060575/1
    append 0
    push.s "RecB"
    push.i 1
    load 0
    store.p global
idle:
    push.i 1
    call #1252859529/0
    pop
    jmp idle
