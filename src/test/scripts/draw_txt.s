; Text, numbers, font styles and a TextPainter (the test swaps in the font /t/draw_font).
; Globals: LC line count, Scr0 / Scr is scrolling (at start / each frame), TW text width,
; LI and L2 line counts of two more painters.
func Main_0
    push.i 52
    push.i 0x00FF00
    push.i 0
    call #867433675/2
    pop
    push.i 53
    push.i 0xFFFF00
    push.i 0
    call #867433675/2
    pop
    push.i 54
    push.i 0xFF0000
    push.i 0
    call #867433675/2
    pop
    push.s "A"
    push.null
    push.i 10
    push.i 52
    push.i 0
    call #-1135134037/4           ; TextPainter: text, sprite, width, style
    store 0
    load 0
    push.s "AB$nC"
    push.null
    push.i 10
    push.i 52
    push.i 0
    call #1213498880/5            ; set text
    pop
    push.s "LC"
    push.i 1
    load 0
    push.i 0
    call #1343431209/1            ; line count
    store.p global
    load 0
    push.i 1
    push.i 1
    push.i 0
    call #-2008248523/3           ; scroll: lines, step
    pop
    push.s "Scr0"
    push.i 1
    load 0
    push.i 0
    call #-236512321/1            ; is scrolling
    store.p global
    push.s "TW"
    push.i 1
    push.s "!\u4E00"
    push.i 0
    call #1433735847/1            ; text width
    store.p global
    push.s "A$I00B"
    push.null
    push.i 10
    push.i 52
    push.i 0
    call #-1135134037/4           ; an icon after a character: one line (LI)
    store 1
    push.s "LI"
    push.i 1
    load 1
    push.i 0
    call #1343431209/1
    store.p global
    push.s "ABCD!!$nABC(DEFG!"
    push.null
    push.i 4
    push.i 52
    push.i 0
    call #-1135134037/4           ; wraps before two marks, and before a bracket (L2)
    store 2
    push.s "L2"
    push.i 1
    load 2
    push.i 0
    call #1343431209/1
    store.p global
loop:
    push.i 0
    push.i 0
    call #-1149837685/1
    pop
    push.s "!\u4E00"
    push.i 10
    push.i 10
    push.i 0
    push.i 0
    call #968341738/4
    pop
    push.i 42
    push.b true
    push.i 100
    push.i 10
    push.i 2
    push.i 0
    call #1581860387/5            ; number: n, sign, x, y, anchor
    pop
    push.i 53
    push.i -1
    push.i 0
    push.i 0
    call #727202108/3             ; save the font state, then colours and style
    pop
    push.s "!"
    push.i 150
    push.i 10
    push.i 0
    push.i 0
    call #968341738/4
    pop
    push.i 54
    push.i -1
    push.i -1
    push.i 0
    call #1757908724/3            ; colours and style only
    pop
    push.s "!"
    push.i 160
    push.i 10
    push.i 0
    push.i 0
    call #968341738/4
    pop
    push.i 0
    call #-410738487/0            ; restore the font state
    pop
    push.s "!"
    push.i 170
    push.i 10
    push.i 0
    push.i 0
    call #968341738/4
    pop
    load 0
    push.i 0
    push.i -1
    push.i 2
    push.i 10
    push.i 40
    push.i 0
    push.i 0
    call #-73412599/7             ; painter: first line, lines, line gap, x, y, anchor
    pop
    load 2
    push.i 0
    push.i -1
    push.i 2
    push.i 100
    push.i 100
    push.i 0
    push.i 0
    call #-73412599/7
    pop
    push.s "Scr"
    push.i 1
    load 0
    push.i 0
    call #-236512321/1
    store.p global
    push.i 0
    call #1252859529/0
    pop
    jmp loop
