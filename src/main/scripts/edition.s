; edition.cs: the edition's screen size. GameView runs its Main_0 first.
; A global is set by a path of length 1 on base "global": name, 1, value, store.p global.
func Main_0
    push.s "ScreenW"
    push.i 1
    push.i 240
    store.p global
    push.s "ScreenH"
    push.i 1
    push.i 320
    store.p global
