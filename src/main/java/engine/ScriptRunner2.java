/*
 * Runs compiled scripts as cooperative runners, each with its own operand stack, locals array and
 * fixed array of call frames, while globals, struct indexes, the script cache and the list of
 * active runners are static and shared. updateAll steps every live, started, unpaused runner once
 * per pass; execute decodes 16-bit instructions until the code ends or a wait is set. A call to a
 * name found in the function table pushes a CallFrame, and any other name is handled by a built-in
 * chosen by the name's hash or handed to the host. call() instead runs one function to completion
 * on a shared template runner that borrows the caller's tables. start must load a script before
 * Main_0 is queued, and memory reserved with MemoryBudget is given back in destroy.
 */
package engine;

import app.util.ObjectHashMap;
import app.util.ObjectVector;
import engine.runtime.CacheRegistry;
import engine.runtime.MemberIndex;
import engine.runtime.ScriptData;
import engine.runtime.Value;
import java.util.Enumeration;

/*
 * Bytecode interpreter for scripts. Manages script execution,
 * data stacks, function call frames, and instruction dispatch.
 * Compiled scripts are converted to short instruction arrays with
 * index tables pointing into constant pools.
 */
public final class ScriptRunner2 {

    /**
     * Runner whose call() is in progress; spawnChild uses it as the parent when the code executing
     * is the template's.
     */
    private static ScriptRunner2 running;
    /**
     * Sizes set by one built-in and consumed, then cleared, by the next child constructor, so they
     * apply to exactly one spawned runner.
     */
    private static int pendingFrameCount;
    private static int pendingStackSize;
    private static int pendingLocals;
    /**
     * Last runner stepped by updateAll; getOutput returns this runner's call trace.
     */
    private static ScriptRunner2 current;
    /**
     * Reset at the start of each updateAll pass and incremented per decoded instruction, including
     * those run by call() during the pass.
     */
    private static int instructionCount;
    private static CacheRegistry scriptCache = new CacheRegistry();
    /**
     * MemberIndex entries; a container's number selects an entry here when a string key is
     * resolved in resolvePath.
     */
    private static ObjectVector structs;
    /**
     * Runners that updateAll steps; dead ones are removed on the pass after they die.
     */
    private static ObjectVector runners;
    private static ObjectHashMap globals;
    /**
     * Shared runner on which call() executes functions synchronously; it owns no tables of its own
     * between calls.
     */
    private static ScriptRunner2 template;
    /**
     * The one Value every call() returns; the next call() overwrites it, so a caller that keeps
     * the result must copy it.
     */
    private static Value returnValue;
    private static Value nilValue;
    /**
     * Argument buffers for built-ins; the template and ordinary runners fill different ones, so a
     * call() made during a built-in does not overwrite the buffer the outer runner is still
     * reading.
     */
    private static Value[] templateArgs;
    private static Value[] runnerArgs;
    /**
     * Scratch buffer for building names and strings; each user resets its length after taking the
     * text.
     */
    private static StringBuffer buffer;
    /**
     * Fixed length; a call deeper than its length raises EngineException code 3.
     */
    private CallFrame[] callFrames;
    private int frameDepth;
    /**
     * One array serves every frame; each active frame sees the window starting at localBase.
     */
    private Value[] locals;
    private int localBase;
    private Value[] stack;
    private int stackTop;
    private String[] constants;
    private int[] intConstants;
    /**
     * Instructions of the current function; pc indexes it, and reaching its length ends execution.
     */
    private short[] code;
    /**
     * Stays 0 until code runs, which callFunction uses to tell a runner that has not begun.
     */
    private int pc;
    private boolean started;
    private boolean alive;
    private boolean paused;
    /**
     * While above zero execute stops fetching; updateAll lowers it by one per pass.
     */
    private int waitFrames;
    private int memoryCost;
    private ScriptRunner host;
    private ScriptFunction function;
    /**
     * Scratch Value for built-in results; it is copied onto the stack at once, so reuse across
     * calls is harmless.
     */
    private Value results = new Value((byte) 0);
    /**
     * Call trace of function names: a name is pushed on each call and removed on return or after a
     * built-in completes.
     */
    private ObjectVector log = new ObjectVector();
    /**
     * Children spawned as frame-bound, separated per frame by null markers; a return destroys
     * everything down to its frame's marker.
     */
    private ObjectVector frameBoundRunners = new ObjectVector();
    /**
     * Shared by reference between a root runner and all the children spawned from it.
     */
    private ObjectHashMap functions;
    private ObjectHashMap objectVars;
    private ObjectVector children;
    /**
     * Shared with every descendant; the last element is the one isUnderMain treats as in front.
     */
    private ObjectVector siblings;
    private ScriptRunner2 parent;
    private String scriptName;

    static {
        // Template sized 6 frames, 12 stack slots and 48 locals; nine argument slots cover the
        // largest count a single trailing digit can give.
        MemoryBudget.track(scriptCache);
        structs = new ObjectVector();
        runners = new ObjectVector();
        globals = new ObjectHashMap(128);
        template = new ScriptRunner2(null, 6, 12, 48);
        returnValue = new Value((byte) 0);
        nilValue = new Value((byte) 0);
        templateArgs = new Value[9];
        runnerArgs = new Value[9];
        for (int i = 0; i < runnerArgs.length; i++) {
            templateArgs[i] = new Value((byte) 0);
            runnerArgs[i] = new Value((byte) 0);
        }
        buffer = new StringBuffer();
    }

    /**
     * Root runner: gets fresh function and object-variable tables and a sibling list that starts
     * with itself.
     */
    private ScriptRunner2(ScriptRunner host, int frameCount, int stackSize, int localCount) {
        functions = new ObjectHashMap(64);
        objectVars = new ObjectHashMap(64);
        children = new ObjectVector();
        siblings = new ObjectVector();
        siblings.push(this);
        initStacks(host, frameCount, stackSize, localCount);
    }

    /**
     * Child runner: shares the parent's function table, object variables and sibling list, but
     * gets its own stacks and children, and is not added to the sibling list.
     */
    private ScriptRunner2(ScriptRunner2 parent) {
        functions = parent.functions;
        objectVars = parent.objectVars;
        children = new ObjectVector();
        siblings = parent.siblings;
        // Pending sizes are used only when all three were set, then cleared; otherwise the
        // defaults 6 frames, 12 stack slots and 24 locals apply.
        if (pendingFrameCount > 0 && pendingStackSize > 0 && pendingLocals > 0) {
            initStacks(parent.host, pendingFrameCount, pendingStackSize, pendingLocals);
            pendingFrameCount = 0;
            pendingStackSize = 0;
            pendingLocals = 0;
        } else {
            initStacks(parent.host, 6, 12, 8 * 3);
        }
        this.parent = parent;
        scriptName = parent.scriptName;
    }

    /**
     * Pops a path whose key count sits on top of the stack and returns the Value it names. For a
     * negative index the first key is a variable name in objectVars (index -1) or globals (any
     * other negative); with a stack ending "hp", 1 and index -1 it pops two slots and returns
     * objectVars["hp"]. For an index of zero or more the local at localBase+index is the start and
     * every popped key is a path step.
     */
    private Value resolveValue(int index) {
        int argCount = stack[stackTop - 1].getNumber();
        stackTop -= argCount + 1;
        int start = stackTop;
        Value val;
        if (index < 0) {
            val = getOrCreate(index == -1 ? objectVars : globals, stack[start].getString()).dereference();
            if (argCount == 1) return val;
            start++;
            argCount--;
        } else {
            val = locals[localBase + index].dereference();
        }
        val = resolvePath(val, start, argCount);
        return val;
    }

    /**
     * A missing name is inserted as a fresh Value, so later writes through the returned object
     * land in the map.
     */
    private static Value getOrCreate(ObjectHashMap map, String key) {
        Value v = (Value) map.get(key);
        if (v == null) {
            v = new Value((byte) 0);
            map.put(key, v);
        }
        return v;
    }

    /**
     * Walks count keys taken from the stack starting at start; each key selects a member of the
     * current value, and a missing member makes the container grow before the lookup is repeated.
     */
    private Value resolvePath(Value current, int start, int count) {
        int i = 0;
        while (i < count) {
            Value idx = stack[start + i];
            Value next = current.getMember(idx, structs);
            if (next == null) {
                // A missing member with a string key is first turned into a slot number
                // through the MemberIndex at the position given by the container's number.
                if (idx.getType() == Value.STRING) {
                    results.setNumber(((MemberIndex) structs.elementAt(current.getNumber())).lookup(idx.getString()));
                    current.extendArray(results);
                } else {
                    // A non-string key is handed to extendArray as it is before the retry.
                    current.extendArray(idx);
                }
                next = current.getMember(idx, structs);
            }
            current = next;
            i++;
        }
        // Returns the dereferenced end of the path, so callers that assign into it write into the
        // container's slot.
        return current.dereference();
    }

    /**
     * An inactive runner stays out of runners, so updateAll never steps it and start() neither
     * runs Construct_0 nor queues Main_0 for it.
     */
    public static ScriptRunner2 create(ScriptRunner host, int frameCount, int stackSize, int localCount, boolean inactive) {
        ScriptRunner2 runner = new ScriptRunner2(host, frameCount, stackSize, localCount);
        if (!inactive) {
            runners.addElement(runner);
        }
        return runner;
    }

    /**
     * Copies into the preallocated stack Values instead of storing the caller's objects; with a
     * count of 0 args is never read, so null is allowed.
     */
    private void pushArgs(int argCount, Value[] args) {
        for (int i = 0; i < argCount; i++) {
            stack[stackTop++].assign(args[i]);
        }
    }

    /**
     * Each size is raised to a minimum of 6 frames, 12 stack slots and 24 locals, and every slot
     * is filled with a Value up front so that execution never allocates them.
     */
    private void initStacks(ScriptRunner host, int frameCount, int stackSize, int localCount) {
        this.host = host;
        alive = true;
        callFrames = new CallFrame[Math.max(frameCount, 6)];
        for (int i = 0; i < callFrames.length; i++) {
            callFrames[i] = new CallFrame(this);
        }
        locals = new Value[Math.max(localCount, 24)];
        for (int i = 0; i < locals.length; i++) {
            locals[i] = new Value((byte) 0);
        }
        stack = new Value[Math.max(stackSize, 12)];
        for (int i = 0; i < stack.length; i++) {
            stack[i] = new Value((byte) 0);
        }
        // Estimated memory footprint of this runner
        memoryCost = callFrames.length * 34 + (locals.length + 12) * 28 + 160;
        MemoryBudget.reserve(memoryCost);
    }

    /**
     * A new name stores a copy of val; an existing name keeps its Value object and has val
     * assigned into it, so the object in the map stays the same.
     */
    public static void setGlobal(String name, Value val) {
        ObjectHashMap map = globals;
        Value existing = (Value) map.get(name);
        if (existing == null) {
            map.put(name, new Value(val));
        } else {
            existing.assign(val);
        }
    }

    /**
     * Merges a script's functions into this runner's table, loading and caching the data on first
     * use. An enabled function already present is left alone unless force is set; a replaced
     * function keeps its own scriptPath and enabled flag, while a new one takes this script's
     * path, starts disabled and adds 44 bytes to the memory cost.
     */
    private void loadScript(String scriptName, boolean force) {
        ScriptData cached = (ScriptData) scriptCache.find(scriptName);
        if (cached == null) {
            cached = ScriptData.load(scriptName);
            scriptCache.add(cached);
        }
        for (int i = 0; i < cached.functionNames.length; i++) {
            ScriptFunction existing = (ScriptFunction) functions.get(cached.functionNames[i]);
            if (existing != null && existing.enabled && !force) {
                continue;
            }
            if (existing == null) {
                memoryCost += 44;
                MemoryBudget.reserve(44);
            }
            String scriptPath = existing == null ? scriptName : existing.scriptPath;
            boolean enabled = existing == null ? false : existing.enabled;
            String name = cached.functionNames[i];
            ScriptFunction fn = new ScriptFunction(this, scriptPath, name, cached.stringTables[i], cached.intTables[i], cached.shortTables[i], enabled);
            functions.put(name, fn);
        }
        System.gc();
    }

    /**
     * Acts only while pc is 0, so a runner already executing is not restarted; it selects the
     * function, pushes its arguments, and puts a null marker at the bottom of frameBoundRunners.
     */
    private void callFunction(String name, Value[] args) {
        if (pc == 0) {
            selectFunction(name);
            pushArgs(getArgCount(name), args);
            log.push("Script " + scriptName);
            log.push(name);
            frameBoundRunners.push(null);
            // Makes updateAll start stepping this runner.
            started = true;
        }
    }

    /**
     * Scans the function table of every listed runner; children share their root's table, so one
     * table can be scanned more than once.
     */
    public static boolean isScriptLoaded(String scriptPath) {
        for (int i = 0; i < runners.size(); i++) {
            Enumeration elements = ((ScriptRunner2) runners.elementAt(i)).functions.elements();
            while (elements.hasMoreElements()) {
                if (((ScriptFunction) elements.nextElement()).scriptPath.equals(scriptPath)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static Value getGlobal(String name) {
        return (Value) globals.get(name);
    }

    /**
     * Creates a child that starts at a function named after the first argument. With a call whose
     * name ends in 3 and arguments "Walk", a, b, argCount is 2, the target becomes "Walk_2", and a
     * and b are shifted down to slots 0 and 1. The child goes into the parent's children and into
     * runners, so an updateAll pass in progress reaches it later in the same pass.
     */
    private ScriptRunner2 spawnChild(String spawnCall, Value[] args) {
        // Inside call() the executing runner is the template, so the parent is the runner whose
        // call() is running.
        ScriptRunner2 runner = this == template ? running : this;
        ScriptRunner2 child = new ScriptRunner2(runner);
        int argCount = getArgCount(spawnCall) - 1;
        buffer.append(args[0].getString()).append('_').append(argCount);
        String funcName = buffer.toString();
        buffer.setLength(0);
        for (int i = 0; i < argCount; i++) {
            args[i].assign(args[i + 1]);
        }
        runner.children.addElement(child);
        runners.addElement(child);
        child.callFunction(funcName, args);
        return child;
    }

    public static void removeGlobal(String name) {
        globals.remove(name);
    }

    /**
     * Resets frame depth, stack top, local base and pc; an unknown name raises EngineException
     * code 2.
     */
    private void selectFunction(String name) {
        ScriptFunction fn = (ScriptFunction) functions.get(name);
        if (fn == null) {
            throw new EngineException(2, "Invalid function " + name);
        }
        function = fn;
        localBase = 0;
        constants = function.constants;
        intConstants = function.intConstants;
        code = function.code;
        frameDepth = 0;
        stackTop = 0;
        pc = 0;
    }

    // Function names end in a digit giving their argument count
    private static int getArgCount(String name) {
        // Only the last character counts, so "Main_0" gives 0 and a name ending in '3' gives 51 -
        // 48 = 3; counts above 9 cannot be expressed.
        int c = name.charAt(name.length() - 1);
        return c - 48;
    }

    /**
     * Runs one pass over the listed runners and returns true once none remain.
     */
    public static boolean updateAll() {
        instructionCount = 0;
        boolean cleanup = false;
        for (int i = 0; i < runners.size(); i++) {
            ScriptRunner2 r = (ScriptRunner2) runners.elementAt(i);
            if (!r.alive) {
                // Stepping i back keeps the loop from skipping the runner that slides into the
                // removed slot.
                runners.removeElementAt(i);
                i--;
                cleanup = true;
            } else if (r.started && !r.paused) {
                current = r;
                // execute returns true when the code has run to its end; the destroyed runner
                // stays listed until the next pass removes it.
                if (r.execute()) {
                    r.destroy();
                }
                // The decrement comes after execute, so a wait of N set during this pass lets the
                // runner resume on the N-th following pass; a wait of 1 resumes on the very next
                // pass.
                if (r.waitFrames > 0) {
                    r.waitFrames--;
                }
            }
        }
        if (cleanup) {
            System.gc();
        }
        return runners.size() == 0;
    }

    public static ObjectVector getOutput() {
        return current.log;
    }

    public static int getStepCount() {
        return instructionCount;
    }

    /**
     * Executes instructions until a wait is set or pc passes the end, and reports whether the end
     * was reached.
     */
    private boolean execute() {
        while (waitFrames == 0 && pc < code.length) {
            instructionCount++;
            // Low 5 bits hold the opcode, the rest an operand biased by 1024
            int instr = code[pc++] & '\uffff';
            // Example: (1027 << 5) | 2 = 32866 decodes to opcode 2 with operand 3. Jump opcodes
            // use instr >> 5 without the bias, as an absolute pc.
            int opcode = instr & 31;
            int operandBits = (instr >> 5) - 1024;
            switch (opcode) {
                case 0:
                default:
                    throw new EngineException(2, "Invalid command " + opcode);

                case 2:
                    // Pushes the decoded operand itself as a number.
                    stack[stackTop].setNumber(operandBits);
                    ++stackTop;
                    continue;

                case 3:
                    // Pushes an entry of the function's int constant pool.
                    stack[stackTop].setNumber(intConstants[operandBits]);
                    ++stackTop;
                    continue;

                case 4:
                    // Pushes an entry of the function's string constant pool.
                    stack[stackTop].setString(constants[operandBits]);
                    ++stackTop;
                    continue;

                case 18:
                    // Applies the unary operation numbered by the operand to the top value in
                    // place.
                    stack[stackTop - 1].applyUnary(operandBits);
                    continue;

                case 19:
                    // Pops the right operand and combines it into the value beneath, which becomes
                    // the result.
                    --stackTop;
                    stack[stackTop - 1].applyBinary(stack[stackTop], operandBits);
                    continue;

                case 22:
                    // Pops the top into a local of the current frame.
                    --stackTop;
                    locals[localBase + operandBits].assign(stack[stackTop]);
                    continue;

                case 1:
                    stack[stackTop].setBoolean(operandBits != 0);
                    ++stackTop;
                    continue;

                case 10:
                    // Pushes a reset value.
                    stack[stackTop].reset();
                    ++stackTop;
                    continue;

                case 25:
                    // Jumps when the top is false but keeps it on the stack, so the value stays
                    // available after a short-circuit jump.
                    if (!stack[stackTop - 1].toBoolean()) {
                        pc = instr >> 5;
                    }
                    continue;

                case 24:
                    // Jumps when the top is true, keeping it.
                    if (stack[stackTop - 1].toBoolean()) {
                        pc = instr >> 5;
                    }
                    continue;

                case 16:
                    pc = instr >> 5;
                    continue;

                case 15:
                    // Pops the top and jumps when it is false.
                    --stackTop;
                    if (!stack[stackTop].toBoolean()) {
                        pc = instr >> 5;
                    }
                    continue;

                case 17:
                    // On a match both values are dropped and control jumps; otherwise only the top
                    // is dropped, so the lower value stays for the next comparison.
                    if (stack[stackTop - 1].equals(stack[stackTop - 2])) {
                        stackTop -= 2;
                        pc = instr >> 5;
                    } else {
                        --stackTop;
                    }
                    continue;

                case 9:
                    --stackTop;
                    continue;

                case 6: {
                    // Pushes a copy of the value the popped path names.
                    Value val = resolveValue(operandBits);
                    stack[stackTop].assign(val);
                    ++stackTop;
                }
                continue;

                case 5: {
                    // Pushes a copy of a local.
                    Value ref = locals[localBase + operandBits].dereference();
                    stack[stackTop].assign(ref);
                    ++stackTop;
                }
                continue;

                case 21: {
                    // Pushes a reference to the value the popped path names, rather than a copy.
                    Value val = resolveValue(operandBits);
                    stack[stackTop].setReference(val);
                    ++stackTop;
                }
                continue;

                case 20:
                    // Pushes a reference to a local.
                    stack[stackTop].setReference(locals[operandBits + localBase]);
                    ++stackTop;
                    continue;

                case 8: {
                    // Stack holds path keys, key count, then the value to store; slots above
                    // stackTop are not cleared, so rhs stays readable after the pop.
                    Value rhs = stack[stackTop - 1];
                    int argc = stack[stackTop - 2].getNumber();
                    stackTop -= argc + 2;
                    int frame = stackTop;
                    Value target;
                    if (operandBits < 0) {
                        target = getOrCreate(operandBits == -1 ? objectVars : globals, stack[frame].getString()).dereference();
                        // A lone variable name is assigned directly, with no path to walk.
                        if (argc == 1) {
                            target.assign(rhs);
                            continue;
                        }
                        ++frame;
                        --argc;
                    } else {
                        target = locals[operandBits + localBase].dereference();
                    }
                    target = resolvePath(target, frame, argc);
                    target.assign(rhs);
                }
                continue;

                case 12: {
                    Value rhs;
                    Value target;
                    // Stack holds path keys, key count, the right operand, then the number of the
                    // operation to apply.
                    int assignOp = stack[stackTop - 1].getNumber();
                    rhs = stack[stackTop - 2];
                    int argc = stack[stackTop - 3].getNumber();
                    stackTop -= argc + 3;
                    int frame = stackTop;
                    if (operandBits < 0) {
                        target = getOrCreate(operandBits == -1 ? objectVars : globals, stack[frame].getString()).dereference();
                        if (argc == 1) {
                            target.applyBinary(rhs, assignOp);
                            continue;
                        }
                        ++frame;
                        --argc;
                    } else {
                        target = locals[operandBits + localBase].dereference();
                    }
                    target = resolvePath(target, frame, argc);
                    target.applyBinary(rhs, assignOp);
                }
                continue;

                case 13: {
                    String calledName;
                    // The caller's local count, popped first; the callee's locals begin that many
                    // slots above the caller's base.
                    int localCount = stack[--stackTop].getNumber();
                    calledName = constants[operandBits];
                    int totalArgs = getArgCount(calledName);
                    String dispatchKey;
                    // Calls in this hash range take the function name from their first argument
                    switch (calledName.hashCode()) {
                        case -1442983381:
                        case -1442983380:
                        case -1442983379:
                        case -1442983378:
                        case -1442983377:
                        case -1442983376:
                        case -1442983375:
                        case -1442983374:
                        case -1442983373:
                            // Example: with "Fire", x, y as the three arguments the key becomes
                            // "Fire_2", x and y slide down one slot, and the stack shrinks by one.
                            String target = stack[stackTop - totalArgs].getString();
                            buffer.append(target).append('_').append(totalArgs - 1);
                            dispatchKey = buffer.toString();
                            buffer.setLength(0);
                            for (int b = totalArgs; b > 0; --b) {
                                stack[stackTop - b].assign(stack[stackTop - b + 1]);
                            }
                            --stackTop;
                            break;
                        default:
                            dispatchKey = null;
                    }
                    int effectiveArgs = dispatchKey != null ? totalArgs - 1 : totalArgs;
                    String effectiveName = dispatchKey != null ? dispatchKey : calledName;
                    // Pushed before lookup; for a built-in it is removed again once the built-in
                    // finishes.
                    log.push(effectiveName);
                    ScriptFunction callee = (ScriptFunction) functions.get(effectiveName);
                    if (callee == null) {
                        Value[] argBuf;
                        if (this == template) {
                            argBuf = templateArgs;
                        } else {
                            argBuf = runnerArgs;
                        }
                        // Built-in arguments are popped and copied into the buffer so the result
                        // can take the first freed slot.
                        stackTop -= effectiveArgs;
                        for (int b = 0; b < effectiveArgs; ++b) {
                            argBuf[b].assign(stack[stackTop + b]);
                        }
                        Value result;
                        switch (effectiveName.hashCode()) {
                            case -2113664436: {
                                // Result is a copy of the first element.
                                Value arr = argBuf[0].dereference();
                                Value head = arr.firstElement();
                                results.assign(head);
                                result = results;
                                break;
                            }
                            case -2060038241:
                                // Only a child leaves the sibling list this way; a root runner
                                // stays.
                                if (this.parent != null) {
                                    siblings.removeElement(this);
                                }
                                result = null;
                                break;
                            case -1704881250: {
                                // Result is a copy of the last element, which is left in place.
                                Value popSource = argBuf[0].dereference();
                                Value popped = popSource.lastElement();
                                results.assign(popped);
                                result = results;
                                break;
                            }
                            case -907012468: {
                                Value last = argBuf[0].dereference();
                                // Removes the last element and returns a copy of it.
                                Value lastVal = last.removeLast();
                                results.assign(lastVal);
                                result = results;
                                break;
                            }
                            case -906673664:
                            case -906673663:
                            case -906673662:
                            case -906673661:
                            case -906673660:
                            case -906673659:
                            case -906673658:
                            case -906673657:
                            case -906673656: {
                                // The child is not frame-bound, so it outlives the function that
                                // spawned it.
                                ScriptRunner2 child = spawnChild(effectiveName, argBuf);
                                results.setObject(child);
                                result = results;
                                break;
                            }
                            case -791767488:
                            case -791767487:
                            case -791767486:
                            case -791767485:
                            case -791767484:
                            case -791767483:
                            case -791767482:
                            case -791767481:
                            case -791767480: {
                                ScriptRunner2 child = spawnChild(effectiveName, argBuf);
                                // Frame-bound: destroyed when the current function returns.
                                frameBoundRunners.push(child);
                                results.setObject(child);
                                result = results;
                                break;
                            }
                            case -771474776:
                                // Resumes every listed runner with the same host except this one.
                                for (int i = 0; i < runners.size(); i++) {
                                    ScriptRunner2 other = (ScriptRunner2) runners.elementAt(i);
                                    if (other.host == host && other != this) {
                                        other.resume();
                                    }
                                }
                                result = null;
                                break;
                            case -771474775: {
                                // Resumes the runner held in the argument.
                                ScriptRunner2 objParam = (ScriptRunner2) argBuf[0].getObject();
                                objParam.resume();
                                result = null;
                                break;
                            }
                            case -615940233:
                                // Pauses every listed runner with the same host except this one.
                                for (int i = 0; i < runners.size(); i++) {
                                    ScriptRunner2 other = (ScriptRunner2) runners.elementAt(i);
                                    if (other.host == host && other != this) {
                                        other.pause();
                                    }
                                }
                                result = null;
                                break;
                            case -615940232: {
                                // Pauses the runner held in the argument.
                                ScriptRunner2 objParam = (ScriptRunner2) argBuf[0].getObject();
                                objParam.pause();
                                result = null;
                                break;
                            }
                            case -611829181:
                                // Result is the type name of the argument.
                                results.setString(argBuf[0].typeName());
                                result = results;
                                break;
                            case -526561474:
                                // Non-string arguments are converted through their number.
                                if (argBuf[0].getType() != Value.STRING) {
                                    results.setString(String.valueOf(argBuf[0].getNumber()));
                                } else {
                                    results.setString(argBuf[0].getString());
                                }
                                result = results;
                                break;
                            case -448178345: {
                                Value idx = argBuf[0].dereference();
                                // Removes the element at the index given by the second argument
                                // and returns a copy of it.
                                Value elem = idx.removeElementAt(argBuf[1]);
                                results.assign(elem);
                                result = results;
                                break;
                            }
                            case -335570487: {
                                Value dest = argBuf[0].dereference();
                                // Inserts at the front and returns the inserted value.
                                dest.unshift(argBuf[1]);
                                results.assign(argBuf[1]);
                                result = results;
                                break;
                            }
                            case -240364744:
                                // Moves this runner to the end of the sibling list, which makes
                                // isUnderMain true for it and its descendants.
                                if (this != siblings.lastElement()) {
                                    siblings.removeElement(this);
                                    siblings.push(this);
                                }
                                result = null;
                                break;
                            case -232486942:
                                // Result is a diagnostic string of runner, global and
                                // object-variable counts, for example "3,12,5".
                                buffer.setLength(0);
                                buffer.append(runners.size()).append(',');
                                buffer.append(globals.size()).append(',');
                                buffer.append(objectVars.size());
                                results.setString(buffer.toString());
                                buffer.setLength(0);
                                result = results;
                                break;
                            case 86957174:
                                if (argBuf[0].getType() != Value.INTEGER) {
                                    // Non-integer input is parsed with Integer.parseInt, which
                                    // throws NumberFormatException on text that is not a number.
                                    results.setNumber(Integer.parseInt(argBuf[0].getString()));
                                } else {
                                    results.setNumber(argBuf[0].getNumber());
                                }
                                result = results;
                                break;
                            case 168237322:
                                // Only records the sizes, raised to their minimums; the next
                                // spawned child uses them.
                                pendingFrameCount = Math.max(argBuf[0].getNumber(), 6);
                                pendingStackSize = Math.max(argBuf[1].getNumber(), 12);
                                pendingLocals = Math.max(argBuf[2].getNumber(), 24);
                                result = null;
                                break;
                            case 205528677: {
                                String scriptPath = argBuf[0].getString();
                                // After loading, a global whose name is the script path and whose
                                // value is a string names a further script that is loaded with
                                // force, so its functions override.
                                loadScript(scriptPath, false);
                                Value scriptRef = getGlobal(scriptPath);
                                if (scriptRef != null && scriptRef.getString() != null) {
                                    loadScript(scriptRef.getString(), true);
                                }
                                result = null;
                                break;
                            }
                            case 464674174:
                                // Anything that is not a runner is ignored.
                                if (argBuf[0].getObject() instanceof ScriptRunner2) {
                                    ((ScriptRunner2) argBuf[0].getObject()).destroy();
                                }
                                result = null;
                                break;
                            case 557520195:
                                // Registers a MemberIndex unless indexOf finds the name already
                                // present.
                                if (structs.indexOf(argBuf[0].getString()) == -1) {
                                    structs.addElement(new MemberIndex(argBuf[0].getString(), argBuf[1].getString()));
                                }
                                result = null;
                                break;
                            case 606431309: {
                                Value container = argBuf[0].dereference();
                                // Stores a member under the key and returns a copy of what was
                                // stored.
                                Value stored = container.putMember(argBuf[1], argBuf[2]);
                                results.assign(stored);
                                result = results;
                                break;
                            }
                            case 1145431326: {
                                Value arrRef = argBuf[0].dereference();
                                // Removes the first element and returns a copy of it.
                                Value first = arrRef.removeFirst();
                                results.assign(first);
                                result = results;
                                break;
                            }
                            case 1252859529:
                                // execute stops after this instruction; the runner goes on during
                                // the next pass.
                                waitFrames = 1;
                                result = null;
                                break;
                            case 1252859530:
                                // Waits for the given number of passes.
                                waitFrames = argBuf[0].getNumber();
                                result = null;
                                break;
                            case 1256577949:
                                // An index of -1 reports "none" instead of reading structs.
                                if (argBuf[0].getNumber() != -1) {
                                    results.setString(((MemberIndex) structs.elementAt(argBuf[0].getNumber())).name);
                                } else {
                                    results.setString("none");
                                }
                                result = results;
                                break;
                            case 1261970595: {
                                // Appends to the end and returns the appended value.
                                Value source = argBuf[0].dereference();
                                source.push(argBuf[1]);
                                results.assign(argBuf[1]);
                                result = results;
                                break;
                            }
                            case 1264181185: {
                                // Result tells whether a function of that name is in this runner's
                                // table.
                                Object fnObj = functions.get(argBuf[0].getString());
                                results.setBoolean(fnObj != null);
                                result = results;
                                break;
                            }
                            case 1346376399: {
                                Value n = argBuf[0].dereference();
                                // Empties the array in place; the call yields no value.
                                n.clearArray();
                                result = null;
                                break;
                            }
                            case 1541639476: {
                                int framerate = GlobalVars.getInt("PerSecondFrame");
                                // Converts milliseconds to frames with rounding: 250 ms at 30
                                // frames per second gives (7500 + 500) / 1000 = 8.
                                waitFrames = (argBuf[0].getNumber() * framerate + 500) / 1000;
                                result = null;
                                break;
                            }
                            case 1600144837: {
                                Value meth = argBuf[0].dereference();
                                String memberName = argBuf[1].getString();
                                // Stores the position of the member name in structs as the value's
                                // index.
                                meth.setIndex(structs.indexOf(memberName));
                                result = null;
                                break;
                            }
                            case 2001045816:
                                // Result is the argument's length.
                                results.setNumber(argBuf[0].length());
                                result = results;
                                break;
                            case 2004637079: {
                                String deleteScriptPath = argBuf[0].getString();
                                // Acts only on a path present in the script cache; every function
                                // whose scriptPath matches is dropped and its 44 bytes are given
                                // back.
                                if (scriptCache.find(deleteScriptPath) != null) {
                                    Enumeration fnEnum = functions.elements();
                                    // Keys are collected first and removed afterwards, so the
                                    // table is not changed while its enumeration is open.
                                    ObjectVector keysToDelete = new ObjectVector();
                                    while (fnEnum.hasMoreElements()) {
                                        ScriptFunction fn = (ScriptFunction) fnEnum.nextElement();
                                        if (fn.scriptPath != null && fn.scriptPath.equals(deleteScriptPath)) {
                                            keysToDelete.addElement(fn.name);
                                        }
                                    }
                                    for (int i = 0; i < keysToDelete.size(); i++) {
                                        memoryCost -= 44;
                                        MemoryBudget.addFreeBytes(44);
                                        functions.remove(keysToDelete.elementAt(i));
                                    }
                                    System.gc();
                                }
                                result = null;
                                break;
                            }
                            default:
                                // Any other name goes to the host, which returns the result.
                                if (host != null) {
                                    result = host.callFunction(this, effectiveName, argBuf);
                                } else {
                                    result = null;
                                }
                                break;
                        }
                        stack[stackTop].assign(result);
                        ++stackTop;
                        callee = null;
                    }
                    // Only a built-in leaves callee null here, and its result is already on the
                    // stack.
                    if (callee == null) {
                        log.removeLast();
                        continue;
                    }
                    try {
                        // Saves the caller's function, return pc, local base and the stack top
                        // below the arguments; a return restores these.
                        CallFrame frame = callFrames[frameDepth];
                        ScriptFunction savedFn = function;
                        int savedPc = pc;
                        int savedBase = localBase;
                        int savedTop = stackTop - effectiveArgs;
                        frame.function = savedFn;
                        frame.returnPc = savedPc;
                        frame.localBase = savedBase;
                        frame.stackTop = savedTop;
                        ++frameDepth;
                    } catch (IndexOutOfBoundsException ex) {
                        // A frame index past the array's end is reported as EngineException code
                        // 3.
                        throw new EngineException(3, "Function stack overflow");
                    }
                    function = callee;
                    // The callee's local window starts above the caller's, and returns restore the
                    // old base.
                    localBase += localCount;
                    constants = function.constants;
                    intConstants = function.intConstants;
                    code = function.code;
                    pc = 0;
                    // Marks the new frame in frameBoundRunners.
                    frameBoundRunners.push(null);
                }
                continue;

                case 11:
                    // Pops the right operand and the operation number, then applies them to a
                    // local in place.
                    stackTop -= 2;
                    locals[localBase + operandBits].dereference().applyBinary(stack[stackTop], stack[stackTop + 1].getNumber());
                    continue;

                case 14:
                    // A return from the outermost function moves pc to the end, which finishes
                    // execution.
                    if (frameDepth <= 0) {
                        pc = code.length;
                    } else {
                        log.removeLast();
                        --frameDepth;
                        CallFrame frame = callFrames[frameDepth];
                        function = frame.function;
                        localBase = frame.localBase;
                        pc = frame.returnPc;
                        // Example: with a saved top of 4 and the callee ending at 7, stack[4]
                        // receives stack[6] and the top becomes 5; when the tops already agree the
                        // value is in place.
                        int newTop = frame.stackTop + 1;
                        if (stackTop != newTop) {
                            int fi = newTop - 1;
                            stack[fi].assign(stack[stackTop - 1]);
                        }
                        stackTop = newTop;
                        constants = function.constants;
                        intConstants = function.intConstants;
                        code = function.code;
                        // Destroy runners spawned by the returning frame
                        while (true) {
                            // Pops and destroys this frame's runners down to and including its
                            // null marker.
                            ScriptRunner2 runner = (ScriptRunner2) frameBoundRunners.removeLast();
                            if (runner == null) {
                                break;
                            }
                            runner.destroy();
                        }
                    }
                    continue;

                case 23:
                    // Appends a copy of the popped value to a local's list, creating the list on
                    // first use.
                    Value target = locals[localBase + operandBits];
                    ObjectVector list = target.getArray();
                    if (list == null) {
                        list = new ObjectVector();
                        target.setArray(list);
                    }
                    list.addElement(new Value(stack[--stackTop]));
                    continue;
            }
        }
        // false means a wait stopped the loop; the runner resumes from pc on a later pass.
        return pc >= code.length;
    }

    /**
     * Runs a function to completion on the shared template under its lock, borrowing this runner's
     * host, functions and object variables, and clears the borrowed tables afterwards. The result
     * is the shared returnValue, or a reset value when nothing is left on the stack.
     */
    public final Value call(String functionName, Value[] args) {
        synchronized (template) {
            template.host = host;
            template.functions = functions;
            template.objectVars = objectVars;
            template.selectFunction(functionName);
            template.pushArgs(getArgCount(functionName), args);
            running = this;
            do {
                // A wait cannot hold a call(), which runs to the end in one go, so it is passed over.
                template.waitFrames = 0;
            } while (!template.execute());
            running = null;
            if (template.stackTop > 0) {
                returnValue.assign(template.stack[template.stackTop - 1]);
            } else {
                returnValue.reset();
            }
            template.host = null;
            template.functions = null;
            template.objectVars = null;
            return returnValue;
        }
    }

    /**
     * Pauses the whole subtree. The raised waitFrames is not undone by resume, so a resumed runner
     * idles one more pass while updateAll counts the wait down.
     */
    public final void pause() {
        for (int i = 0; i < children.size(); i++) {
            ((ScriptRunner2) children.elementAt(i)).pause();
        }
        paused = true;
        waitFrames++;
    }

    /**
     * Replaces the function table, shared with any children, by the named script's functions, all
     * enabled and costing 44 bytes each. The sibling list is reset to this runner, and a global of
     * the same name that holds a string is applied as a forced override script. For a listed
     * runner, Construct_0 runs synchronously if present and Main_0 is then queued.
     */
    public final void start(String scriptName) {
        functions.clear();
        objectVars.clear();
        ScriptData data = (ScriptData) scriptCache.find(scriptName);
        if (data == null) {
            data = ScriptData.load(scriptName);
            scriptCache.add(data);
        }
        int len = data.functionNames.length * 44;
        memoryCost += len;
        MemoryBudget.reserve(len);
        for (int i = 0; i < data.functionNames.length; i++) {
            String name = data.functionNames[i];
            ScriptFunction fn = new ScriptFunction(this, scriptName, name, data.stringTables[i], data.intTables[i], data.shortTables[i], true);
            functions.put(name, fn);
        }
        siblings.removeAllElements();
        siblings.push(this);
        Value global = getGlobal(scriptName);
        if (global != null && global.getString() != null) {
            loadScript(global.getString(), true);
        }
        this.scriptName = scriptName;
        if (runners.indexOf(this) >= 0) {
            if (functions.containsKey("Construct_0")) {
                call("Construct_0", null);
            }
            callFunction("Main_0", null);
        }
    }

    /**
     * Clears paused on this runner and on its whole subtree.
     */
    public final void resume() {
        for (int i = 0; i < children.size(); ++i) {
            ((ScriptRunner2) children.elementAt(i)).resume();
        }
        paused = false;
    }

    public final void destroy() {
        // A runner already destroyed, e.g. a frame-bound child destroyed before its frame returned,
        // is left as it is, so its memory is given back only once.
        if (!alive) {
            return;
        }
        // Element 0 is taken each time because a destroyed child removes itself from this list.
        while (children.size() > 0) {
            ((ScriptRunner2) children.elementAt(0)).destroy();
        }
        // Only a root runs Destroy_0; a child just leaves its parent's children.
        if (parent == null) {
            if (functions.containsKey("Destroy_0")) {
                call("Destroy_0", null);
            }
        } else {
            parent.children.removeElement(this);
        }
        siblings.removeElement(this);
        alive = false;
        // Raising waitFrames stops execute's loop when the runner destroying itself is the one
        // executing.
        ++waitFrames;
        MemoryBudget.addFreeBytes(memoryCost);
    }

    public final boolean isPaused() {
        return paused;
    }

    public final boolean isAlive() {
        return alive;
    }

    @Override
    public final boolean equals(Object obj) {
        return this == obj;
    }

    /**
     * Reports the frame, stack and locals sizes of the root, whatever sizes this runner itself was
     * given.
     */
    public final int[] getCapacities() {
        ScriptRunner2 root;
        for (root = this; root.parent != null; root = root.parent) {
            ;
        }
        return new int[]{root.callFrames.length, root.stack.length, root.locals.length};
    }

    /**
     * True when this runner is last in the sibling list, or, when it is not in the list, when one
     * of its ancestors is last; spawned children are not added to the list, so they usually answer
     * through their ancestors.
     */
    public final boolean isUnderMain() {
        if (siblings.indexOf(this) == -1) {
            for (ScriptRunner2 runner = parent; runner != null; runner = runner.parent) {
                if (runner == siblings.lastElement()) {
                    return true;
                }
            }
        } else if (this == siblings.lastElement()) {
            return true;
        }
        return false;
    }
}
