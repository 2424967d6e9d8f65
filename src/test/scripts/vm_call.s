; vm_call: run with ScriptRunner2.call() by ScriptVmTest: loading and deleting a script, a wait,
; and functions that each end in an error
func own_0
    push.i 5
    ret
func wt_0                         ; waits 2 updates, which call() passes over: 5
    push.i 2
    push.i 0
    call #1252859530/1
    pop
    push.i 0
    call own_0
    ret
func ld_0                         ; load vm_lib.cs with vm_over.cs over it: [libA, libB, own]
    push.null
    store 0
    push.s "/t/vm_lib.cs"
    push.i 1
    push.s "/t/vm_over.cs"
    store.p global
    push.s "/t/vm_lib.cs"
    push.i 1
    call #205528677/1
    pop
    push.i 1
    call libA_0
    append 0
    push.i 1
    call libB_0
    append 0
    push.i 1
    call own_0
    append 0
    load 0
    ret
func dl_0                         ; delete vm_lib.cs: does libA_0 still exist?
    push.s "/t/vm_lib.cs"
    push.i 0
    call #2004637079/1
    pop
    push.s "libA_0"
    push.i 0
    call #1264181185/1
    ret
func unk_0
    push.i 0
    call vmNoSuch_0
func cond_0
    push.i 1
    jf e
e:
func op_0
    raw 7 0
func bind_0                       ; a name on an array with no struct
    push.null
    store 0
    push.i 0
    push.i 1
    push.i 5
    store.p 0
    push.s "x"
    push.i 1
    load.p 0
func mem_0                        ; a name the bound struct does not declare
    push.null
    store 0
    push.s "vmE"
    push.s "a,b"
    push.i 1
    call #557520195/2
    pop
    ref 0
    push.s "vmE"
    push.i 1
    call #1600144837/2
    pop
    push.s "c"
    push.i 1
    load.p 0
func deep_0
    push.i 0
    call deep_0
func type_0
    push.s "a"
    push.i 1
    binop -
func neg_0
    push.s "a"
    unop neg
func div_0
    push.i 1
    push.i 0
    binop /
