; scene_cmd.s: scene script of SceneTest and LifecycleTest. Main_0 adds 1 to global M and
; Destroy_0 to global Y. Each update adds 1 to U, runs command C (cleared first; argument A,
; a string, and Z), then draws a white 10x10 square at 0,0 on black.
func Main_0
    push.s "M"
    push.i 1
    push.i 1
    push.i 11
    assignop.p global
    push.i 1
    push.i 0xFFFFFF
    push.i 1
    call #867433675/2             ; palette entry 1: white
    pop
loop:
    push.s "U"
    push.i 1
    push.i 1
    push.i 11
    assignop.p global
    push.s "C"
    push.i 1
    load.p global
    push.s "C"
    push.i 1
    push.i 0
    store.p global
    push.i 1
    case change
    push.i 2
    case popscene
    push.i 3
    case restart
    push.i 4
    case clear
    push.i 5
    case find
    push.i 6
    case start
    push.i 7
    case basestart
    push.i 8
    case offset
    push.i 9
    case back
    push.i 10
    case push
    push.i 11
    case quit
    push.i 12
    case loading
    pop
    jmp draw
change:                           ; change scene (A, keep Z)
    push.s "A"
    push.i 1
    load.p global
    push.s "Z"
    push.i 1
    load.p global
    push.i 1
    call #1745270073/2
    jmp done
popscene:                         ; pop scene (keep Z)
    push.s "Z"
    push.i 1
    load.p global
    push.i 1
    call #350226482/1
    jmp done
restart:
    push.i 1
    call #-1163155950/0
    jmp done
clear:
    push.i 1
    call #-1921341406/0
    jmp done
find:                             ; F = the cached scene named A
    push.s "F"
    push.i 1
    push.s "A"
    push.i 1
    load.p global
    push.i 1
    call #681844558/1
    store.p global
    jmp draw
start:                            ; start script A on the current scene (native)
    push.s "A"
    push.i 1
    load.p global
    push.i 1
    call #1581741119/1
    jmp done
basestart:                        ; the same through BaseScene
    push.s "A"
    push.i 1
    load.p global
    push.i 1
    call #-693133939/1
    jmp done
offset:                           ; BaseScene: draw offset 30, 40
    push.i 30
    push.i 40
    push.i 1
    call #884125253/2
    jmp done
back:                             ; BaseScene: pop, Scene_ number back
    push.i 1
    call #553317626/0
    jmp done
push:                             ; BaseScene: push the next Scene_N running script A
    push.s "A"
    push.i 1
    load.p global
    push.i 1
    call #849995957/1
    jmp done
quit:
    push.i 1
    call #-210896415/0
    jmp done
loading:                          ; pause game, 400 ms of work in this update, resume game
    push.i 1
    call #757325680/0
    pop
    push.i 1
    call #-804281613/0
    push.i 400
    binop +
    store 0
spin:
    push.i 1
    call #-804281613/0
    load 0
    binop <
    jf spun
    jmp spin
spun:
    push.i 1
    call #1647745739/0
done:
    pop
draw:
    push.i 0
    push.i 1
    call #-1149837685/1
    pop
    push.i 1
    push.i 1
    call #-371755117/1
    pop
    push.i 0
    push.i 0
    push.i 10
    push.i 10
    push.i 1
    call #-131296515/4
    pop
    push.i 1
    call #1252859529/0
    pop
    jmp loop

func Destroy_0
    push.s "Y"
    push.i 1
    push.i 1
    push.i 11
    assignop.p global
