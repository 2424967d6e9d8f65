; Primitives, layers, clip and the two commands that throw on replay (global DrawMode 1, 2).
func Main_0
    push.i 50
    push.i 0x0000FF
    push.i 0
    call #867433675/2             ; palette entry
    pop
    push.i 51
    push.i 0x00FF00
    push.i 0
    call #867433675/2
    pop
loop:
    push.i 50
    push.i 0
    call #-1149837685/1           ; fill the screen, palette 50 (blue)
    pop
    push.i 255
    push.i 0
    push.i 0
    push.i 0
    call #-371755115/3            ; colour RGB: red
    pop
    push.i 10
    push.i 10
    push.i 20
    push.i 20
    push.i 0
    call #-131296515/4            ; fill rect
    pop
    push.i 51
    push.i 0
    call #-371755117/1            ; colour palette 51: green
    pop
    push.i 40
    push.i 10
    push.i 20
    push.i 20
    push.i 0
    call #-618663940/4            ; draw rect
    pop
    push.i 0
    push.i 50
    push.i 100
    push.i 50
    push.i 0
    call #-299064051/4            ; line
    pop
    push.i 10
    push.i 60
    push.i 20
    push.i 20
    push.i 0xFF0000
    push.i 128
    push.i 0
    call #2017901986/6            ; fill rect, colour and alpha
    pop
    push.i 60
    push.i 60
    push.i 40
    push.i 40
    push.i 0
    push.i 360
    push.i 0
    call #-1143648826/6           ; fill arc
    pop
    push.i 110
    push.i 60
    push.i 40
    push.i 40
    push.i 0
    push.i 90
    push.i 0
    call #118998693/6             ; draw arc
    pop
    push.i 0
    push.i 100
    push.i 50
    push.i 50
    push.i 0
    call #123695623/4             ; clip
    pop
    push.i 0
    push.i 100
    push.i 240
    push.i 50
    push.i 0
    call #-131296515/4
    pop
    push.i 0
    call #-1042738811/0           ; clip reset
    pop
    push.i 0
    push.i 160
    push.i 240
    push.i 10
    push.i 0
    call #-131296515/4
    pop
    push.s "WWW"
    push.i 150
    push.i 10
    push.i 0
    push.i 0
    call #968341738/4             ; text (system font: no /font)
    pop
    push.i 7
    push.i 0
    call #412644619/1             ; layer 7
    pop
    push.i 255
    push.i 255
    push.i 0
    push.i 0
    call #-371755115/3
    pop
    push.i 0
    push.i 200
    push.i 100
    push.i 20
    push.i 0
    call #-131296515/4
    pop
    push.i 6
    push.i 0
    call #412644619/1             ; layer 6, queued later, replayed first
    pop
    push.i 255
    push.i 0
    push.i 255
    push.i 0
    call #-371755115/3
    pop
    push.i 0
    push.i 200
    push.i 240
    push.i 20
    push.i 0
    call #-131296515/4
    pop
    push.i 8
    push.b false
    push.i 0
    call #-2110871157/2           ; layer 8 off
    pop
    push.i 8
    push.i 0
    call #412644619/1
    pop
    push.i 0
    push.i 230
    push.i 240
    push.i 10
    push.i 0
    call #-131296515/4
    pop
    push.i 9
    push.i 0
    call #412644619/1
    pop
    push.i 255
    push.i 0
    push.i 0
    push.i 0
    call #-371755115/3
    pop
    push.i 200
    push.i 300
    push.i 10
    push.i 10
    push.i 0
    call #-131296515/4
    pop
    push.s "DrawMode"
    push.i 1
    load.p global
    store 0
    load 0
    push.i 1
    binop ==
    jf m2
    push.s "xyz"
    push.i 0
    call #-44017977/1             ; custom command
    pop
m2:
    load 0
    push.i 2
    binop ==
    jf m0
    push.i 0
    push.i 0
    push.i 1
    push.i 1
    push.i 51
    push.i 0
    push.i 0
    call #1100481719/6            ; the unsupported command
    pop
m0:
    push.i 51
    push.i 0
    call #-371755117/1
    pop
    push.i 200
    push.i 300
    push.i 10
    push.i 10
    push.i 0
    call #-131296515/4
    pop
    push.i 0
    call #1252859529/0            ; wait one update
    pop
    jmp loop
