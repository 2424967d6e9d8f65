; vm_run: waits and child runners. Locals of Main_0: 0 results (global vmRun), 1 child,
; 2 frame or counter mark, 3 elapsed mark
func Construct_0
    push.s "cnt"                  ; a child spawned while call() runs Construct_0
    push.s "vmCz"
    push.i 0
    call #-906673663/2
    pop
func Destroy_0
    push.s "vmDestroyed"
    push.i 1
    push.b true
    store.p global
func Main_0
    push.s "ov"
    push.i 1
    push.i 3
    store.p object
    push.s "vmKidN"
    push.i 1
    push.i 0
    store.p global
    push.s "kid"                  ; child kid_1(7)
    push.i 7
    push.i 4
    call #-906673663/2
    store 1
    push.s "vmCnt"
    push.i 1
    push.i 4
    call #-232486942/0
    store.p global
    push.i 4                      ; wait 1 update
    call #-2050879850/0
    store 2
    push.i 4
    call #1252859529/0
    pop
    push.i 4
    call #-2050879850/0
    load 2
    binop -
    append 0
    push.i 4                      ; wait 3 updates
    call #-2050879850/0
    store 2
    push.i 3
    push.i 4
    call #1252859530/1
    pop
    push.i 4
    call #-2050879850/0
    load 2
    binop -
    append 0
    push.i 4                      ; wait 130 ms at 20 per second
    call #-2050879850/0
    store 2
    push.i 4
    call #-804281613/0
    store 3
    push.i 130
    push.i 4
    call #1541639476/1
    pop
    push.i 4
    call #-2050879850/0
    load 2
    binop -
    append 0
    push.s "vmEl"
    push.i 1
    push.i 4
    call #-804281613/0
    load 3
    binop -
    store.p global
    load 1                        ; pause the child: its counter stands still
    push.i 4
    call #-615940232/1
    pop
    push.i 4
    call mark_0
    append 0
    load 1                        ; resume it: the counter runs
    push.i 4
    call #-771474775/1
    pop
    push.i 4
    call mark_0
    append 0
    push.i 4                      ; pause all others, then resume all
    call #-615940233/0
    pop
    push.i 4
    call mark_0
    append 0
    push.i 4
    call #-771474776/0
    pop
    push.i 4
    call mark_0
    append 0
    load 1
    push.i 4
    call #464674174/1
    pop
    push.i 4
    call mark_0
    append 0
    push.s "vmKidN"
    push.i 1
    push.i 0
    store.p global
    push.i 4
    call tie_0
    append 0
    push.i 4
    call mark_0
    append 0
    push.s "mm"                   ; child mm_0 becomes main, then leaves the siblings
    push.i 4
    call #-906673664/1
    pop
    push.i 4
    call #1252859529/0
    pop
    push.i 4
    call #-1144064034/0
    append 0
    push.i 4
    call #1252859529/0
    pop
    push.i 4
    call #-1144064034/0
    append 0
    push.i 12                     ; the next child gets 12 frames
    push.i 0
    push.i 0
    push.i 4
    call #168237322/3
    pop
    push.s "deep"
    push.i 4
    call #-906673664/1
    pop
    push.i 4
    call #1252859529/0
    pop
    push.s "vmDeep"
    push.i 1
    load.p global
    append 0
    push.s "vmRun"
    push.i 1
    load 0
    store.p global
func mark_0                       ; vmKidN now, 3 updates later: appends the rise to the caller's local 0
    push.s "vmKidN"
    push.i 1
    load.p global
    store 0
    push.i 3
    push.i 1
    call #1252859530/1
    pop
    push.s "vmKidN"
    push.i 1
    load.p global
    load 0
    binop -
    ret
func tie_0                        ; a frame-tied child counts vmKidN until tie_0 returns it
    push.s "cnt"
    push.s "vmKidN"
    push.i 0
    call #-791767487/2
    pop
    push.i 3
    push.i 0
    call #1252859530/1
    pop
    push.s "vmKidN"
    push.i 1
    load.p global
    ret
func kid_1
    store 0
    push.s "vmKidArg"
    push.i 1
    load 0
    push.s "ov"
    push.i 1
    load.p object
    binop +
    store.p global
    push.s "vmKidN"
    push.i 1
    call cnt_1
func cnt_1                        ; adds 1 to the global named by the argument every update
    store 0
c:
    load 0
    push.i 1
    push.i 1
    push.i 11
    assignop.p global
    push.i 1
    call #1252859529/0
    pop
    jmp c
func mm_0
    push.i 0
    call #-240364744/0
    pop
    push.i 0
    call #1252859529/0
    pop
    push.i 0
    call #-2060038241/0
    pop
m:
    push.i 0
    call #1252859529/0
    pop
    jmp m
func deep_0                       ; sum_1(9) takes 10 call frames
    push.s "vmDeep"
    push.i 1
    push.i 9
    push.i 0
    call sum_1
    store.p global
func sum_1
    store 0
    load 0
    push.i 0
    binop ==
    jf more
    push.i 0
    ret
more:
    load 0
    push.i 1
    binop -
    push.i 1
    call sum_1
    load 0
    binop +
    ret
