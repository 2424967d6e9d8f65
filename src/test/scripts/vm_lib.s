; vm_lib: merged into vm_call.cs by ld_0
func libA_0
    push.i 1
    ret
func libB_0
    push.i 2
    ret
func own_0
    push.i 6
    ret
