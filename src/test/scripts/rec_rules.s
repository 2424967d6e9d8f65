; rec_rules.cs: RecC = [!select "nosuch", !read "tg" after write, get "v", !read "dl" after delete,
; !select "dl" after delete] (! throws unless given a boolean). "tg" keeps v = [true,7,"s",null].
func Main_0
    push.s "nosuch"
    push.i 2
    call #357096402/1      ; native: select
    unop !
    append 0
    push.s "tg"
    push.i 2
    call #357096402/1
    pop
    push.b true
    append 1
    push.i 7
    append 1
    push.s "s"
    append 1
    push.null
    append 1               ; local 1 = [true,7,"s",null]
    push.s "v"
    load 1
    push.i 2
    call #142479327/2      ; native: put
    pop
    push.i 2
    call #1442756237/0     ; native: write
    pop
    push.i 2
    call #484543176/0      ; native: read
    unop !
    append 0
    push.s "v"
    push.i 2
    call #153060575/1      ; native: get
    append 0
    push.s "dl"
    push.i 2
    call #357096402/1
    pop
    push.s "v"
    load 1
    push.i 2
    call #142479327/2
    pop
    push.i 2
    call #1442756237/0
    pop
    push.i 2
    call #-863633313/0     ; native: delete (drops the selected data)
    pop
    push.i 2
    call #484543176/0
    unop !
    append 0
    push.s "dl"
    push.i 2
    call #357096402/1
    unop !
    append 0
    push.s "RecC"
    push.i 1
    load 0
    store.p global
idle:
    push.i 2
    call #1252859529/0
    pop
    jmp idle
