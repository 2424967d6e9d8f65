; Sprites: packed /t/draw_p and /t/draw_s.png; frame sizes to globals FW, FH, PW, PH.
func Main_0
    push.s "/t/draw_p"
    push.b true
    push.i 0
    call #-136516174/2            ; NamedResource
    store 0
    push.s "/t/draw_s.png"
    push.b false
    push.i 0
    call #-136516174/2
    store 1
    push.s "FW"
    push.i 1
    load 0
    push.i 1
    push.i 0
    call #1218290821/2            ; frame width
    store.p global
    push.s "FH"
    push.i 1
    load 0
    push.i 2
    push.i 0
    call #1218276406/2            ; frame height
    store.p global
    push.s "PW"
    push.i 1
    load 1
    push.i 0
    push.i 0
    call #1218290821/2
    store.p global
    push.s "PH"
    push.i 1
    load 1
    push.i 0
    push.i 0
    call #1218276406/2
    store.p global
loop:
    push.i 0
    push.i 0
    call #-1149837685/1
    pop
    load 1
    push.i 0
    call #522728746/1             ; begin drawing into the png's image
    pop
    push.i 255
    push.i 255
    push.i 255
    push.i 0
    call #-371755115/3
    pop
    push.i 0
    push.i 0
    push.i 2
    push.i 2
    push.i 0
    call #-131296515/4
    pop
    push.i 0
    call #-175776350/0            ; end buffer
    pop
    load 1
    push.i 0
    push.i 10
    push.i 40
    push.i 0
    push.i 0
    call #1053982829/5            ; frame draw: res, frame, x, y, transform
    pop
    load 0
    push.i 1
    push.i 10
    push.i 10
    push.i 0
    push.i 0
    call #1053982829/5
    pop
    load 0
    push.i 1
    push.i 30
    push.i 10
    push.i 4
    push.i 0
    call #1053982829/5
    pop
    load 0
    push.i 1
    push.i 50
    push.i 20
    push.i 6
    push.i 0
    call #1053982829/5
    pop
    load 0
    push.i 2
    push.i 70
    push.i 10
    push.i 0
    push.i 0
    call #1053982829/5
    pop
    load 0
    push.i 2
    push.i 90
    push.i 10
    push.i 4
    push.i 0
    call #1053982829/5
    pop
    load 0
    push.i 2
    push.i 110
    push.i 10
    push.i 1                      ; turned: the nested frame's offset 0 stays 0
    push.i 0
    call #1053982829/5
    pop
    load 0
    push.i -305
    push.b true
    push.i 1
    push.i 10
    push.i 60
    push.i 0
    push.i 0
    call #1581860389/7            ; number strip: res, n, sign, spacing, x, y, anchor
    pop
    load 0
    push.i 7
    push.b true
    push.i 0
    push.i 100
    push.i 60
    push.i 2
    push.i 0
    call #1581860389/7
    pop
    load 0
    push.i 42
    push.i 4
    push.i 0
    push.i 10
    push.i 80
    push.i 0
    push.i 0
    call #1581860389/7            ; fixed digits: res, n, digits, spacing, x, y, anchor
    pop
    push.i 0
    call #1252859529/0
    pop
    jmp loop
