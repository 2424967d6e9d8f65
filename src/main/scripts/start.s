; start.cs: the start scene. Main_0 sets palette entry 2, then loops: fill the screen with it,
; draw one line of text (bitmap font, or the system font without /font), wait one frame.
func Main_0
    push.i 2                      ; palette index
    push.i 0x21619C               ; colour (kept exactly by the RGB_565 back buffer)
    push.i 0                      ; localCount
    call #867433675/2             ; native: set a palette entry
    pop
loop:
    push.i 2
    push.i 0
    call #-1149837685/1           ; native: fill the screen with a palette colour
    pop
    push.s "Kyodai"
    push.i 120                    ; x
    push.i 160                    ; y
    push.i 8                      ; anchor: centred
    push.i 0
    call #968341738/4             ; native: draw text
    pop
    push.i 0
    call #1252859529/0            ; built-in: wait one update
    pop
    jmp loop
