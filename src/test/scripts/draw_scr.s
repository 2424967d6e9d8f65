; Screen modes: white screen, red 10x10 square at 0,0, blue 10x10 square at 220,300; DrawMode 3 sets the scene offset 40,30.
func Main_0
loop:
    push.i 1
    push.i 0
    call #-1149837685/1
    pop
    push.i 255
    push.i 0
    push.i 0
    push.i 0
    call #-371755115/3
    pop
    push.i 0
    push.i 0
    push.i 10
    push.i 10
    push.i 0
    call #-131296515/4
    pop
    push.i 0
    push.i 0
    push.i 255
    push.i 0
    call #-371755115/3
    pop
    push.i 220
    push.i 300
    push.i 10
    push.i 10
    push.i 0
    call #-131296515/4
    pop
    push.s "DrawMode"
    push.i 1
    load.p global
    push.i 3
    binop ==
    jf w
    push.i 40
    push.i 30
    push.i 0
    call #884125253/2             ; scene offset
    pop
w:
    push.i 0
    call #1252859529/0
    pop
    jmp loop
