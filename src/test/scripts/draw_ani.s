; Animations of /t/draw_a: frame choice, transform, events and bounds (globals EvA, EvB, Bd),
; remapping pairs and preload.
func Main_0
    push.s "/t/draw_a"
    push.b false
    push.i 0
    call #-1493124240/2           ; Animator
    store 0
    load 0
    push.i 0
    push.i 0
    call #2101559457/2            ; set sequence
    pop
    load 0
    push.i 1
    push.i 0
    call #-903520643/2            ; set ticks
    pop
    push.s "A"
    push.i 1
    load 0
    store.p object
    push.s "EvA"
    push.i 1
    load 0
    push.i 0
    call #-61787980/1             ; events A
    push.i 3
    call pack_1
    store.p global
    push.s "EvB"
    push.i 1
    load 0
    push.i 0
    call #856725942/1             ; events B
    push.i 3
    call pack_1
    store.p global
    push.s "Bd"
    push.i 1
    load 0
    push.i 0
    call #908576697/1             ; bounds
    push.i 3
    call pack_1
    store.p global
    push.s "/t/draw_a"
    push.b false
    push.i 0
    call #-1493124240/2
    store 1
    load 1
    push.s "/t/draw_p"
    push.s "/t/draw_s.png"
    push.i 0
    call #-1700757819/3           ; add a name pair
    pop
    push.s "/t/draw_a"
    push.b false
    push.i 0
    call #-1493124240/2
    store 2
    load 2
    push.s "/t/draw_p"
    push.s "/t/draw_t.png"
    push.i 0
    call #-1700757819/3
    pop
    load 2
    push.i 0
    call #2101559456/1            ; preload
    pop
    load 2
    push.i 0
    call #-1700757821/1           ; clear the pairs
    pop
loop:
    push.i 0
    push.i 0
    call #-1149837685/1
    pop
    push.i 0
    push.i 3
    push.i 10
    push.i 10
    push.i 0
    push.i 3
    call draw_5
    pop
    push.i 0
    push.i 5
    push.i 10
    push.i 20
    push.i 0
    push.i 3
    call draw_5
    pop
    push.i 1
    push.i 5
    push.i 10
    push.i 30
    push.i 0
    push.i 3
    call draw_5
    pop
    push.i 0                      ; transform 1 (turned) right after a key at x offset 2
    push.i 0
    push.i 10
    push.i 70
    push.i 1
    push.i 3
    call draw_5
    pop
    push.i 0
    push.i 0
    push.i 30
    push.i 40
    push.i 4
    push.i 3
    call draw_5
    pop
    load 1
    push.i -1
    push.i 10
    push.i 50
    push.i 0
    push.i 0
    call #1052606395/5            ; draw: animator, group, x, y, transform
    pop
    load 2
    push.i -1
    push.i 10
    push.i 60
    push.i 0
    push.i 0
    call #1052606395/5
    pop
    push.i 0
    call #1252859529/0
    pop
    jmp loop

; draw_5(sequence, ticks, x, y, transform) draws the object variable A's animator
func draw_5
    store 4
    store 3
    store 2
    store 1
    store 0
    push.s "A"
    push.i 1
    load.p object
    store 5
    load 5
    load 0
    push.i 0
    call #2101559457/2
    pop
    load 5
    load 1
    push.i 0
    call #-903520643/2
    pop
    load 5
    push.i -1
    load 2
    load 3
    load 4
    push.i 0
    call #1052606395/5
    pop
    push.null
    ret

; pack_1(array) = the elements as decimal digits, e.g. [8, 9] gives 89
func pack_1
    store 0
    push.i 0
    store 1
    push.i 0
    store 2
next:
    load 2
    load 0
    push.i 0
    call #2001045816/1            ; length
    binop <
    jf done
    load 1
    push.i 10
    binop *
    load 2
    push.i 1
    load.p 0
    binop +
    store 1
    load 2
    push.i 1
    binop +
    store 2
    jmp next
done:
    load 1
    ret
