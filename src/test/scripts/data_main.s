; Data scene: table item 7 → global I, sub-table 1 of item 9 → F; preloads /t/data_t, next frame
; /t/data_s, names /t/data_t without preload and calls the BasicMemory native; then runs global
; Cmd's function ("<Cmd>_0"), each after another BasicMemory native call
func Main_0
    push.i 0
    push.s "/t/data_tab"
    push.i 0
    call #-2065682373/2           ; load table 0
    pop
    push.i 0
    push.i 7
    ref 0
    push.b 0
    push.i 1
    call #517353726/4             ; load item
    pop
    push.s "I"
    push.i 1
    load 0
    store.p global
    push.i 1
    append 1
    push.i 0
    push.i 9
    ref 2
    ref 1
    push.b 1
    push.i 3
    call #517353727/5             ; load item, chosen sub-tables
    pop
    push.s "F"
    push.i 1
    load 2
    store.p global
    push.s "/t/data_t"
    push.b 1
    push.i 3
    call #-136516174/2            ; named resource, preload
    pop
    push.i 3
    call #1252859529/0
    pop
    push.s "/t/data_s"
    push.b 1
    push.i 3
    call #-136516174/2
    pop
    push.s "/t/data_t"
    push.b 0
    push.i 3
    call #-136516174/2
    pop
    push.i 3
    call #477813502/0             ; BasicMemory: evict what is not in use
    pop
loop:
    push.i 0
    call #1252859529/0            ; wait one update
    pop
    push.s "Cmd"
    push.i 1
    load.p global
    store 0
    load 0
    push.null
    binop !=
    jf loop
    push.i 1
    call #477813502/0
    pop
    load 0
    push.i 1
    call #-1442983380/1           ; "<Cmd>_0"
    pop
    push.s "Cmd"
    push.i 1
    push.null
    store.p global
    jmp loop
func mk_0                         ; animator without preload, remap data_t → data_s, preload
    push.s "/t/data_an"
    push.b 0
    push.i 1
    call #-1493124240/2
    store 0
    push.s "A"
    push.i 1
    load 0
    store.p global
    load 0
    push.s "/t/data_t"
    push.s "/t/data_s"
    push.i 1
    call #-1700757819/3           ; add remap pair
    pop
    load 0
    push.i 1
    call #2101559456/1            ; preload
    ret
func clr_0
    push.s "A"
    push.i 1
    load.p global
    store 0
    load 0
    push.i 1
    call #-1700757821/1           ; clear remap pairs
    pop
    load 0
    push.i 1
    call #2101559456/1
    ret
func pre_0
    push.s "/t/data_an"
    push.b 1
    push.i 1
    call #-1493124240/2           ; animator with preload
    ret
func play_0                       ; results as text in global R
    push.s "A"
    push.i 1
    load.p global
    store 0
    push.s ""
    store 1
    load 0
    push.i 0
    push.i 2
    call #2101559457/2            ; set frame
    pop
    load 0
    push.i 2
    call #908576697/1              ; bounds
    push.i 11
    assignop 1
    load 0
    push.i 2
    call #-1545521604/1            ; advance
    push.b 1
    binop &&                      ; a boolean result
    push.i 11
    assignop 1
    load 0
    push.i 2
    call #-61787980/1              ; events
    push.i 11
    assignop 1
    load 0
    push.i 2
    call #-1545521604/1            ; advance
    push.b 1
    binop &&                      ; a boolean result
    push.i 11
    assignop 1
    load 0
    push.i 2
    call #-1545521604/1            ; advance
    push.b 1
    binop &&                      ; a boolean result
    push.i 11
    assignop 1
    load 0
    push.i 0
    push.i 2
    call #-903520643/2            ; reset ticks
    pop
    load 0
    push.i 2
    call #-1545521604/1            ; advance
    push.b 1
    binop &&                      ; a boolean result
    push.i 11
    assignop 1
    load 0
    push.i 1
    push.i 2
    call #2101559457/2            ; set frame
    pop
    load 0
    push.i 2
    call #908576697/1              ; bounds
    push.i 11
    assignop 1
    load 0
    push.i 2
    call #856725942/1              ; extended events
    push.i 11
    assignop 1
    load 0
    push.i 2
    call #-1545521604/1            ; advance
    push.b 1
    binop &&                      ; a boolean result
    push.i 11
    assignop 1
    load 0
    push.i 2
    call #-1545521604/1            ; advance
    push.b 1
    binop &&                      ; a boolean result
    push.i 11
    assignop 1
    load 0
    push.i 2
    call #856725942/1              ; extended events
    push.i 11
    assignop 1
    push.s "R"
    push.i 1
    load 1
    store.p global
    push.null
    ret
