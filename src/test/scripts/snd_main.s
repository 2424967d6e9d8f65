; Sound scene: music (vol 80, looping) and an effect (vol 50), then runs global Cmd's function
func Main_0
    push.i 80
    push.i 0
    call #1562633074/1            ; music volume
    pop
    push.i 50
    push.i 0
    call #1681701536/1            ; effect volume
    pop
    push.s "/t/snd_m.mid"
    push.i 0
    call #-1905666138/1           ; play music, looping
    pop
    push.i 0
    call sfx_0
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
    load 0
    push.i 1
    call #-1442983380/1           ; call "<Cmd>_0"
    pop
    push.s "Cmd"
    push.i 1
    push.null
    store.p global
    jmp loop
func sfx_0
    push.s "/t/snd_e.wav"
    push.i 0
    call #1878694584/1            ; play effect
    ret
func once_0
    push.s "/t/snd_m.mid"
    push.i 0
    push.i 0
    call #-1905666137/2           ; play music once
    ret
func thrice_0
    push.s "/t/snd_m.mid"
    push.i 3
    push.i 0
    call #-1905666137/2           ; play music 3 times
    ret
func mute_0
    push.i 0
    push.i 0
    call #119550670/1             ; master volume
    pop
    push.s "M"
    push.i 1
    push.i 0
    call #208130497/0             ; read master volume
    store.p global
    push.null
    ret
func loud_0
    push.i 50
    push.i 0
    call #119550670/1
    pop
    push.s "M"
    push.i 1
    push.i 0
    call #208130497/0
    store.p global
    push.null
    ret
func miss_0
    push.s "/t/snd_x.mid"
    push.i 0
    call #-1905666138/1
    pop
    push.s "/t/snd_x.wav"
    push.i 0
    call #1878694584/1
    ret
func stop_0
    push.i 0
    call #1601973143/0            ; stop music
    pop
    push.i 0
    call #1714749573/0            ; stop effect
    ret
