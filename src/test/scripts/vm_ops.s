; vm_ops: constants, operators, jumps, locals, paths and calls; local 0 collects the results,
; which end in the global vmOps
func Main_0
    push.i 7
    push.i 3
    binop >
    append 0
    push.i 7
    push.i 3
    binop <
    append 0
    push.i 4
    push.i 4
    binop ==
    append 0
    push.i 5
    push.i 4
    binop <=
    append 0
    push.i 4
    push.i 4
    binop >=
    append 0
    push.i 4
    push.i 5
    binop !=
    append 0
    push.b false
    push.b true
    binop ||
    append 0
    push.b true
    push.b false
    binop &&
    append 0
    push.b true
    unop !
    append 0
    push.null
    unop !
    append 0
    push.i 7
    push.i 5
    binop +
    append 0
    push.i 7
    push.i 10
    binop -
    append 0
    push.i 6
    push.i 7
    binop *
    append 0
    push.i 17
    push.i 5
    binop /
    append 0
    push.i 9
    unop neg
    append 0
    push.i 17
    push.i 5
    binop %
    append 0
    push.i 12
    push.i 3
    binop |
    append 0
    push.i 12
    push.i 6
    binop &
    append 0
    push.i 1
    push.i 4
    binop <<
    append 0
    push.i -16
    push.i 2
    binop >>
    append 0
    push.i 100000
    append 0
    push.s "a"
    push.i 1
    binop +
    append 0
    push.null
    push.i 5
    binop +
    append 0
    push.i 1
    push.s "1"
    binop ==
    append 0
    push.i 2                      ; switch (2): case 1, case 2
    push.i 1
    case one
    push.i 2
    case two
    pop
    push.s "none"
    jmp end
one:
    push.s "one"
    jmp end
two:
    push.s "two"
end:
    append 0
    push.null
    jf f1
    push.s "bad"
    append 0
f1:
    push.b true
    jf f2
    push.s "jf"
    append 0
f2:
    push.b false
    jf.keep k1
    pop
    push.i 9
k1:
    append 0
    push.b true
    jt.keep k2
    pop
    push.i 9
k2:
    append 0
    push.b true
    jf.keep k3
    pop
    push.i 9
k3:
    append 0
    push.i 10                     ; sub_2(10, 3)
    push.i 3
    push.i 3
    call sub_2
    append 0
    push.s "sub"                  ; "sub" names sub_2
    push.i 10
    push.i 4
    push.i 3
    call #-1442983379/3
    append 0
    push.i 6                      ; local 1 = 6 * 7
    store 1
    push.i 7
    push.i 13
    assignop 1
    load 1
    append 0
    ref 1                         ; set_1(&local 1): 99 through the reference
    push.i 3
    call set_1
    pop
    load 1
    append 0
    push.s "vmG"                  ; global vmG = 5; vmG *= 3
    push.i 1
    push.i 5
    store.p global
    push.s "vmG"
    push.i 1
    push.i 3
    push.i 13
    assignop.p global
    push.s "vmG"
    push.i 1
    load.p global
    append 0
    push.s "vmG"
    push.i 1
    ref.p global
    push.i 3
    call set_1
    pop
    push.s "vmG"
    push.i 1
    load.p global
    append 0
    push.s "vmA"                  ; global vmA[2][1] = 7
    push.i 2
    push.i 1
    push.i 3
    push.i 7
    store.p global
    push.s "vmA"
    push.i 1
    load.p global
    append 0
    push.s "vmO"                  ; object variable vmO = 8
    push.i 1
    push.i 8
    store.p object
    push.s "vmO"
    push.i 1
    load.p object
    append 0
    push.i 1                      ; local 2[1] = 6; local 2[1] += 4
    push.i 1
    push.i 6
    store.p 2
    push.i 1
    push.i 1
    push.i 4
    push.i 11
    assignop.p 2
    load 2
    append 0
    push.s "vmOps"
    push.i 1
    load 0
    store.p global
func sub_2
    store 1
    store 0
    load 0
    load 1
    binop -
    ret
func set_1
    store 0
    push.i 0
    push.i 99
    store.p 0
    push.null
    ret
