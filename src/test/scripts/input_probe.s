; input_probe.s: button 0 (active, keys Key_Center/Key_Num5, at 0,0) in local 0, button 1
; (idle, Key_SoftLeft, moved to 100,200) in local 1. Each update runs command C (cleared first;
; arguments Q key name, A, B, Z), then stores: K first key, D down(Q), R repeat(Q, 3, 2),
; P/X/Y pointer, S/T button states, W button 1's rectangle; paints both buttons on black.
func Main_0
    push.b 1
    push.s "Key_Center"
    append 2
    push.s "Key_Num5"
    append 2
    load 2
    push.s "/t/input_anim"
    push.i 0
    push.i 3
    call #-185436285/4
    store 0
    push.b 0
    push.s "Key_SoftLeft"
    push.s "/t/input_anim"
    push.i 0
    push.i 3
    call #-185436285/4
    store 1
    load 1
    push.i 100
    push.i 200
    push.i 3
    call #2108175911/3
    pop
loop:
    push.s "C"
    push.i 1
    load.p global
    push.s "C"
    push.i 1
    push.i 0
    store.p global
    push.i 1
    case setkey
    push.i 2
    case clear
    push.i 3
    case enable
    push.i 4
    case move
    push.i 5
    case event
    push.i 6
    case button
    pop
    jmp probe
setkey:
    push.s "Q"
    push.i 1
    load.p global
    push.s "Z"
    push.i 1
    load.p global
    push.i 3
    call #-1045834073/2
    jmp done
clear:
    push.i 3
    call #1931033070/0
    jmp done
enable:
    push.s "Z"
    push.i 1
    load.p global
    push.i 3
    call #-1220648455/1
    jmp done
move:
    push.s "A"
    push.i 1
    load.p global
    push.s "B"
    push.i 1
    load.p global
    push.i 3
    call #275521197/2
    jmp done
event:
    push.s "A"
    push.i 1
    load.p global
    push.s "B"
    push.i 1
    load.p global
    push.s "Z"
    push.i 1
    load.p global
    push.i 3
    call #275521198/3
    jmp done
button:
    load 0
    push.s "Z"
    push.i 1
    load.p global
    push.i 3
    call #-764115704/2
done:
    pop
probe:
    push.i 0
    push.i 3
    call #-1149837685/1
    pop
    push.s "K"
    push.i 1
    push.i 3
    call #-1819965287/0
    store.p global
    push.s "D"
    push.i 1
    push.s "Q"
    push.i 1
    load.p global
    push.i 3
    call #-1819965286/1
    store.p global
    push.s "R"
    push.i 1
    push.s "Q"
    push.i 1
    load.p global
    push.i 3
    push.i 2
    push.i 3
    call #-1819965284/3
    store.p global
    push.s "P"
    push.i 1
    push.i 3
    call #-498610017/0
    store.p global
    push.s "X"
    push.i 1
    push.i 3
    call #704152902/0
    store.p global
    push.s "Y"
    push.i 1
    push.i 3
    call #704153863/0
    store.p global
    push.s "S"
    push.i 1
    load 0
    push.i 3
    call #-237833651/1
    store.p global
    push.s "T"
    push.i 1
    load 1
    push.i 3
    call #-237833651/1
    store.p global
    push.s "W"
    push.i 1
    load 1
    push.i 3
    call #2058609991/1
    store.p global
    load 0
    push.i 3
    call #-1934672952/1
    pop
    load 1
    push.i 3
    call #-1934672952/1
    pop
    push.i 3
    call #1252859529/0
    pop
    jmp loop
