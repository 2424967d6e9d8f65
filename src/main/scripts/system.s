; system.cs: the key maps and the loading screen.
; initResource_0 builds each array in local 0 (emptied first, then "append 0" per entry) and
; stores it in a global. Entry i of KeyArray is the Android key code of key index i+1: Up, Down,
; Left, Right, Center, SoftLeft, SoftRight, Delete. ActArray pairs key indexes for actions
; 30.. : Up, Down, Left, Right, Confirm, Cancel, Fire.
func initResource_0
    push.null
    store 0
    push.i 19
    append 0
    push.i 20
    append 0
    push.i 21
    append 0
    push.i 22
    append 0
    push.i 23
    append 0
    push.i 1
    append 0
    push.i 2
    append 0
    push.i 67
    append 0
    push.s "KeyArray"
    push.i 1
    load 0
    store.p global

    push.null
    store 0
    push.i 1
    append 0
    push.i 12
    append 0
    push.i 2
    append 0
    push.i 18
    append 0
    push.i 3
    append 0
    push.i 14
    append 0
    push.i 4
    append 0
    push.i 16
    append 0
    push.i 5
    append 0
    push.i 15
    append 0
    push.i 7
    append 0
    push.i 8
    append 0
    push.i 5
    append 0
    push.i 6
    append 0
    push.s "ActArray"
    push.i 1
    load 0
    store.p global

; showLoading_1(counter): fills the screen with palette colour 0 while a scene loads.
func showLoading_1
    store 0                       ; the counter, unused
    push.i 0                      ; palette index
    push.i 1                      ; localCount
    call #-1149837685/1           ; native: fill the screen with a palette colour
    pop
