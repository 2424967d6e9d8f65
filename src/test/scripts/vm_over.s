; vm_over: named by the global "/t/vm_lib.cs", merged over vm_lib.cs
func libB_0
    push.i 20
    ret
