; config.cs: font size, frame rate and memory figures, run through Main_0 after edition.cs.
func Main_0
    push.s "FontSize"
    push.i 1
    push.i 12
    store.p global
    push.s "PerSecondFrame"
    push.i 1
    push.i 20
    store.p global
    push.s "BasicMemory"          ; KB; (BasicMemory - KeepMemory) * 1024 bytes for the engine
    push.i 1
    push.i 4096
    store.p global
    push.s "KeepMemory"
    push.i 1
    push.i 0
    store.p global
    push.s "ImageMemory"          ; 0: sprites share the basic budget
    push.i 1
    push.i 0
    store.p global
    push.s "PixelByte"
    push.i 1
    push.i 2
    store.p global
