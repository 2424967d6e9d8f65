; rec_save.cs: selects "sv", puts a number, a string, a boolean and a nested array, writes them,
; then sets RecA and idles.
func Main_0
    push.s "sv"
    push.i 2
    call #357096402/1      ; native: select (a data name)
    pop
    push.s "n"
    push.i 42
    push.i 2
    call #142479327/2      ; native: put
    pop
    push.s "s"
    push.s "hi"
    push.i 2
    call #142479327/2
    pop
    push.s "b"
    push.b true
    push.i 2
    call #142479327/2
    pop
    push.i 2
    append 1
    push.s "x"
    append 1               ; local 1 = [2,"x"]
    push.i 1
    append 0
    load 1
    append 0               ; local 0 = [1,[2,"x"]]
    push.s "a"
    load 0
    push.i 2
    call #142479327/2
    pop
    push.i 2
    call #1442756237/0     ; native: write
    pop
    push.s "RecA"
    push.i 1
    push.b true
    store.p global
idle:
    push.i 2
    call #1252859529/0     ; built-in: wait one update
    pop
    jmp idle
