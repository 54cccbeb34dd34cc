package com.game.sprite;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 内嵌脚本引擎类
 * Embedded script engine class
 * <P>
 * 解析并执行内嵌脚本，并且管理脚本变量。
 * Parse and execute the inline script, and manage the script variables.
 */
public final class ScriptEngine implements SceneContext {

	/**
	 * 执行状态：1 逐行执行，2 执行完毕，3 挂起
	 * <P>
	 * Execution state: 1 runs lines, 2 finished, 3 suspended
	 */
    private byte mode;

	/**
	 * 是否已经载入脚本
	 * <P>
	 * Whether a script has been loaded
	 */
    private boolean ready;

    //脚本参数存储库
	//Script parameter store
	private Hashtable variables = new Hashtable();

    //脚本字符串变量存储库
	//Script string variable storage
    private Hashtable stringVars = new Hashtable();

    //变量名称
	//variable name
	private static String[] varNames;

	//状态名称
	//status name
    private static String[] flagNames;

    //命令行数
	//Number of command lines
	protected int lineCount;

	//脚本命令序列
	//Script command sequence
    private Vector lines = new Vector();

	//启动脚本引擎的宿主
	//The host that starts the script engine
    private Sprite parent = null;

	//实际上的游戏宿主
	//The actual game host
	private static GameHost host;

	//标准的，缺省脚本
	//Standard, default script
    private static ScriptEngine mainEngine;

	//已执行的行数
	//Number of executed lines
	public int executed;

	//编号变量的前缀
	//Prefix of numbered variables
	private String varPrefix = "m";

    /**
     * Prefix of the random-number variables that command -8 fills and initDefaults registers.
     */
    private final String randomPrefix = "rad";

    /**
     * Countdown of frames before step runs the next line; setWait sets it to at least 1.
     */
    private int waitCount = 0;

	/**
	 * 是否输出调试信息
	 * Whether debug output is printed
	 */
    private boolean debug;

	private static final String INIT_SCRIPT = "/init.s";
	private static final String MAIN_SCRIPT = "/main.s";

	/**
	 * 最近载入的以 m 结尾的脚本，随存档保存
	 * <P>
	 * Last loaded script whose name ends in m; written to save data
	 */
    private String scriptPath;

	/**
	 * 循环和条件的流程栈
	 * Control-flow stack of loops and conditions
	 */
	private Vector stack = new Vector();

    /**
	 * 当前正在执行的脚本
	 */
    private String currentScript;

    /** 正在执行的脚本包 */
    private String packageName;

    /** 解析命令串 */
    private Command commandParser = new Command(this);

    /** 当前命令 */
    private String currentCommand;

    /** 当前行序号 */
    private int lineIndex = 0;

    /** 当前包*/
    private ResourceArchive currentPackage;

    /**
	 * 为精灵创建脚本引擎并执行给定的脚本内容
	 * Creates an engine for a sprite and runs the given script content.
	 */
    public ScriptEngine(Sprite parent, String content) {
        this.parent = parent;

        //复位状态
	    //Reset state
        resetState();

		// 根据宿主的类型来注册变量
		// Register variables according to the parent's type
	    int eventMode = parent.eventMode;
	    // Which name table is registered depends on the parent's event mode; both tables must be
	    // set by commands -3 and -4 beforehand, or varNames.length throws a NullPointerException.
	    switch (eventMode) {
		    case 0:
			    int length = varNames.length;
			    Slot variable;
			    for (int i = 0; i < length; i++) {
				    variable = new Slot(0);
				    variable.offset = i;
				    putVariable(varNames[i], variable);
			    }
			    break;

		    case 1:
			    length = flagNames.length;

			    for (int i = 0; i < length; i++) {
				    variable = new Slot(0);
				    variable.offset = i;
				    putVariable(flagNames[i], variable);
			    }
			    break;
		    default:
			    break;
	    }

	    initDefaults();

        appendLines(content, 0);

        // 直接执行到脚本执行完毕
	    // Run directly until the script has finished
        while (!isIdle()) {
            step();
        }

    }

    /**
     * 只执行初始化脚本，完成引擎注册
     * <P>
     * Only perform initialization scripts, complete Engine registration
     */
    public ScriptEngine(ResourceArchive pack) {
        // 启动脚本，初始化游戏
	    // Start the script, initialize the game
	    runScript(INIT_SCRIPT,pack);

	    initDefaults();

        mainEngine = this;
    }

    /**
	 * 从文件加载脚本指令
	 * Load script instructions from file
     *
     * @param pack 包名
     * @param file z2文件名或者s文件名
     */
    private void loadScript(ResourceArchive pack, String file) {

        // A file missing from the given package and from the host's resources leaves the engine
        // unchanged.
        if(file == null || pack.hasEntry(file) == false && (host == null || host.getResources().hasEntry(file) == false)) {
            return;
        }

	    // 记录当前脚本
	    // Remember the current script
	    if ( !file.endsWith("m") ) {
		    currentScript = file;
	    }

        resetState();
        
        // The name must contain a dot; the text between the first character and the dot is parsed
        // as a number, and a valid number suspends the engine.
        final int index = Command.parseIntOrNeg(file.substring(1, file.indexOf(".")));

	    if (index >= 0) {
		    mode = 3;
	    }

	    // A file missing from the given package is read from the host's resources.
	    if (!pack.hasEntry(file) ) {
		    pack = host.getResources();
		    if ( !pack.hasEntry(file) ) {
			    return ;
		    }
	    }

        final String content = pack.getText(file);

        if(debug) {
            System.out.println("当前导入的文件----->>>" + pack.getName() + file);
        }

        // Scripts whose names end in m are not run here; a command line with code 198 is queued on
        // the main engine, and the name is kept for save data.
        if ( file.endsWith("m") ) {
	        scriptPath = file;

	        // 让主引擎执行该脚本
		    // Queue the script on the main engine
	        String appendContent = "1-198:" + file;
	        mainEngine.appendLines(appendContent,0);
	        scriptLoaded = true;
        } else {
            appendLines(content, 0);
        }

        }

    private void putVariable(String name, Slot var) {
        // Names are stored lowercase, so lookups must lowercase too, as findVariable does.
        variables.put(name.toLowerCase(), var);
    }

    private void putStringVariable(String name, Variable var) {
        stringVars.put(name.toLowerCase(), var);
    }

    private String stringArg(int index) {
        String result = "";
        // A missing field gives an empty string rather than an exception.
        try {
            result = commandParser.getField(index);
        } catch (Exception ex) {
        }
        return result;
    }

    private void initDefaults() {
        Slot defaultVar;
        // 注册 rad 与 rad1~rad3
	    // Register rad and rad1 ~ rad3
        for (int i = 0; i < 4; ++i) {
            // Offset -1 stops getValue from sending read messages to the parent for these
            // variables.
            defaultVar = new Slot(0);
            defaultVar.offset = -1;
            if (i > 0) {
                putVariable(randomPrefix + i, defaultVar);
            } else {
                putVariable(randomPrefix, defaultVar);
            }
        }
    }

    private void executeCommand(int cmd, int cmdType) {
        // 流程控制命令执行后总是继续下一行
        // Flow-control commands always continue with the next line
        boolean flowCommand = false;
        switch (cmd) {
            case -19:
                int range = commandParser.getIntOr(2, 0);
                int size = commandParser.getIntOr(1, 0);
                // Each slot holds 31 bits, so the count rounds up: size 70 gives 3 slots.
                int len = size / 31;
                if (size % 31 > 0) {
                    len++;
                }

                String arrName = commandParser.getText(0);
                Slot arr;
                for (int i = 0; i < len; i++) {
                    arr = new Slot(range);
                    // Array slots are stored under the separator prefix plus the name plus the
                    // slot number, matching the name findVariable builds.
                    putVariable(ScriptEngine.ARRAY_PREFIX + arrName + i, arr);
                }
                break;

            case -18:
                // Repeat record: entry 1 holds 2 to mark a repeat, entry 2 holds the remaining
                // count, and entry 3 holds the line to return to.
                int[] loopRecord = new int[4];
                loopRecord[0] = 1;
                loopRecord[1] = 2;
                loopRecord[2] = commandParser.getIntOr(0, 0);
                loopRecord[3] = lineIndex;
                stack.addElement(loopRecord);
                break;

            case -17:
                debug = commandParser.isTrue(0); // 是否调试
                break;

            case -16:
                // Call record: entry 1 holds 1 to mark a return, and entry 2 holds the line after
                // the jump, restored by -12.
                int[] callRecord = new int[3];
                callRecord[0] = 1;
                callRecord[1] = 1;
                callRecord[2] = lineIndex;
                lineIndex += commandParser.getIntOr(0, 0);
                stack.addElement(callRecord);

                break;

            case -15:
                // Skips forward; the main engine then resets all its lines, and any other engine
                // is stopped.
                lineIndex += commandParser.getIntOr(0, 0);
                if (mainEngine == this) {
                    resetState();
                } else {
                    clearMode(0);
                }
                break;

            case -14:
                String valName = commandParser.getText(0).trim();

                if (commandParser.size() == 2) {
                    String childValName = commandParser.getText(1).trim();

                    Variable childVar = (Variable) stringVars.get(childValName.toLowerCase());
                    if (childVar != null) {
                        System.out.println(commandParser.getText(0) + childVar.text);
                    } else {
                        System.out.println(commandParser.getText(0) + getValue(childValName, 0));
                    }
                } else if (getValue(valName, 0) != 0) {
                    System.out.println(valName + "=" + getValue(valName, 0));
                } else {
                    System.out.println(commandParser.getText(0));
                }
                break;

            case -13:
                Variable stringvar;
                Slot var;
                // The digit's remainder by 3 chooses the statement, and a quotient of 1 first
                // declares a temporary variable.
                int index = commandParser.getText(2).charAt(0) - '0';
                switch (index % 3) {
                    case 0: // assignment statement
                        if (index / 3 == 1) {
                            var = new Slot(1);
                            putVariable(stringArg(0), var);
                        }
                        assignVariable(stringArg(0), commandParser.evalToken(commandParser.getText(1)));
                        break;

                    case 1: // character substitution statement
                        if (index / 3 == 1) {
                            stringvar = new Variable(this, 1);
                            putStringVariable(stringArg(0), stringvar);
                        }
                        assignString(stringArg(0), stringArg(1));

                        break;

                    case 2: // operation statement
                        if (index / 3 == 1) {
                            var = new Slot(1);
                            putVariable(stringArg(0), var);
                        }
                        int operation = commandParser.applyOp(stringArg(2).charAt(1) - '0', stringArg(1));
                        assignVariable(stringArg(0), operation);
                        break;
                }
                break;

            case -12:
                if (stack.size() > 0) {
                    int[] temp = (int[]) stack.lastElement();
                    switch (temp[1]) {
                        case 0:
                            // Stack records that are neither returns nor repeats are simply
                            // discarded.
                            stack.removeElement(stack.lastElement());
                            break;

                        // return
                        case 1:
                            lineIndex = temp[2];
                            stack.removeElement(stack.lastElement());
                            break;

                        //repeat
                        case 2:
                            int[] countRecord = (int[]) stack.lastElement();
                            // The counter is decremented before the test, so a count of 0 or less
                            // never reaches 0 and loops without end.
                            countRecord[2]--;
                            if (countRecord[2] == 0) {
                                stack.removeElement(stack.lastElement());
                            } else {
                                lineIndex = countRecord[3];
                            }
                            break;
                    }
                }
                flowCommand = true;
                break;

            // 已有条件成立时跳过
	        // Skip when an earlier condition already held
            case -11:
                // Assumes a condition record is on the stack; an empty stack throws
                // NoSuchElementException.
                int[] pop = (int[]) stack.lastElement();
                int testInt = commandParser.getIntOr(1, 0);
                if (pop[0] == 1) {
                    lineIndex = lineIndex + testInt;
                }
                flowCommand = true;
                break;

            // 后续条件分支，括号里true执行，false跳行
            // Following branch: run when true, skip lines when false
            case -10:
                // With an empty stack this local record is used and then dropped.
                int[] push = new int[2];
                if (stack.size() > 0) {
                    push = (int[]) stack.lastElement();
                }

                testInt = commandParser.getIntOr(1, 0);
                if (push[0] == 1) {
                    lineIndex += testInt;
                } else if (!commandParser.check()) {
                    lineIndex += testInt;
                    push[0] = 0;
                } else {
                    push[0] = 1;
                }

                if (stack.size() > 0) {
                    stack.setElementAt(push, stack.size() - 1);
                }
                flowCommand = true;
                break;

            // 条件开始，括号里true执行，false跳行
            // Condition start: run when true, skip lines when false
            case -9:
                testInt = commandParser.getIntOr(1, 0);
                push = new int[2];
                push[0] = 1;
                if (!commandParser.check()) {
                    lineIndex += testInt;
                    push[0] = 0;
                }
                stack.addElement(push);
                flowCommand = true;
                break;

            case -8:
                int rad[] = commandParser.getIntPair(0);
                int rad1[] = commandParser.getIntPair(1);
                int rad2[] = commandParser.getIntPair(2);
                int rad3[] = commandParser.getIntPair(3);

			    // Two zero bounds fall back to the range 0 to 100 for rad only.
			    if ( (rad[0] + rad[1]) == 0 ) {
				    rad[0] = 0;
				    rad[1] = 100;
			    }

                assignVariable(randomPrefix, BaseScreen.randomInRange(rad));
                assignVariable(randomPrefix + "1", BaseScreen.randomInRange(rad1));
                assignVariable(randomPrefix + "2", BaseScreen.randomInRange(rad2));
                assignVariable(randomPrefix + "3", BaseScreen.randomInRange(rad3));
                break;

            case -7:
                clearVariables();
                break;

            case -6:
                String fileName = commandParser.getText(0);
                String key = commandParser.getText(1);
                boolean temporary = commandParser.isTrue(2);

                if (temporary) {
	                // 从指定的包中装载脚本
	                // Load the script from the given package
                    System.out.println("临时加载" + key + "包中的脚本文件" + fileName);
                    // A temporary load replaces this engine's lines from the named package without
                    // switching the main package.
                    this.loadScript(new ResourceArchive(key), fileName);
                } else {
                    switchScript(fileName, key);
                }
                break;

            case -5:
                setWait(commandParser.getIntOr(0, 0));
                break;

            case -4:
                // The first field is the command's own argument, so names begin at index 1.
                flagNames = new String[commandParser.size() - 1];
                System.arraycopy(commandParser.getFieldArray(), 1, flagNames, 0, flagNames.length);
                break;

            case -3:
                varNames = new String[commandParser.size() - 1];
                System.arraycopy(commandParser.getFieldArray(), 1, varNames, 0, varNames.length);
                break;

            case -2:
                int varMode = commandParser.getIntOr(0, 0);
                if (stringVars == null) {
                    stringVars = new Hashtable();
                }
                String[] names = commandParser.getFieldArray();
                for (int m = ScriptEngine.BASE_ARRAY_INDEX; m < names.length; m++) {
                    stringvar = new Variable(this, varMode);
                    putStringVariable(names[m], stringvar);
                }
                break;

            case -1:
                int mode = commandParser.getIntOr(0, 0);

                String[] varArray = commandParser.getFieldArray();

                for (int m = ScriptEngine.BASE_ARRAY_INDEX; m < varArray.length; m++) {
                    Slot thisVar = new Slot(mode);
                    putVariable(varArray[m], thisVar);
                }
                break;

            default:

                BaseScreen.worldMap.onEvent(commandParser, cmd);

                // 交给宿主精灵或游戏宿主处理
			    // Hand the command to the parent sprite or the game host
                if (parent != null && cmdType / 10 > 1) {
                    parent.onLogic(this, cmd);
                } else {
                    host.handleCommand(this, cmd);
                }
                break;
        }

        // 类型为1的行执行完后立即执行下一行
	    // Lines of type 1 continue with the next line right away
        if (cmdType % 10 == 1 && (scriptLoaded == false || flowCommand)) {
            step();
        }

        currentCommand = "";
    }

	/**
	 * 逐行执行状态
	 * Line-by-line running state
	 */
    private static final int MODE_RUN = 1;

    public static void switchScript(String file, String archive) {
        mainEngine.setPackage(archive);
        mainEngine.runSource(file);
    }

    private void assignString(String vName, String value) {
        Variable var = (Variable) stringVars.get(vName.toLowerCase());
        if (var != null) {
            var.text = value;
        } else {
            reportAssignError(vName);
        }
    }

    public final void runScript(String file,ResourceArchive pack) {
        loadScript(pack, file);
        // 运行脚本，直到执行完成
	    // Run the script until the execution is complete
        while (!isIdle()) {
            step();
        }
    }

    private static final byte KIND_RADIX = 2;

    public final void initCount(int count) {
		assignVariable("jd", 0);

		//增加编号变量
		//Add numbered variables
		for (int i = 0; i < count; ++i) {
			Slot defaultVar = new Slot(0);
			putVariable(varPrefix + i, defaultVar);
		}

		resetState();
	}

	//脚本是否已载入
	//Whether a script has been loaded
	private static boolean scriptLoaded = false;

    private void assignVariable(String key, int value) {
        ScriptEngine target = this;

        // A name with a dot as its second character is a sprite property; otherwise the name is
        // looked up here and then in the main engine.
        for (; key.indexOf(".") != 1; target = mainEngine) {
            Slot var = target.findVariable(key);
            if (var != null) {

                // A kind of 2 or 3 is a bit array: the value is ORed in at the offset, so bits can
                // be set but never cleared here.
                switch (var.kind / KIND_RADIX) {
                    case 0:
                        var.value = value;
                        // Only even, persistent kinds notify the parent of the change.
                        if (var.kind % KIND_RADIX == 0 && target.parent != null) {
                            target.parent.onMessage(var, 0);
                        }
                        break;

                    case 1:
                        try {
                            var.value = value << var.offset | var.value;
                        } catch (Exception ex) {
                            System.out.println("技能树数据保存有问题");
                        }
                        break;
                }

                return;
            }

            // A search that reaches an engine with no parent ends here, so a dotted name never
            // gets past this loop.
            if (target.parent == null) {
                target.reportAssignError(key);
                return;
            }
        }

        Sprite targetSprite = target.resolveSprite(key);
        if (targetSprite != null) {
            targetSprite.putDotted(key.charAt(0), key.substring(2), value);
        }
    }

    /**
     * 脚本引擎宿主
     * Script engine host
     */
    public final Sprite getParent() {
        return parent;
    }

    /**
     * 返回变量的值；带点的名字交给对应的精灵求值，找不到时再查主引擎
     * Return the value of a variable; dotted names are evaluated by the
     * matching sprite, missing ones are looked up in the main engine
     *
     * @param expr 变量名
     * @param mode 0 取值，-1 取偏移
     * @return int
     */
    final int getValue(String expr, int mode) {
        ScriptEngine target = this;
        int result = 0;
        while (true) {
            // A dotted name is resolved by the sprite first; when no sprite exists it falls
            // through to normal lookup.
            if (expr.indexOf(".") == 1) {
                Sprite targetSprite = target.resolveSprite(expr);
                if (targetSprite != null) {
                    return targetSprite.getDotted(expr.charAt(0), expr.substring(2));
                }
            }
            Slot var = target.findVariable(expr);
            if (var != null) {
                switch (mode) {
                    case -1:
                        result = var.offset;
                        break;
                    case 0:
                        switch (var.kind / KIND_RADIX) {
                            case 0:
                                if (target.parent != null && var.kind % KIND_RADIX == 0 && var.offset >= 0) {
                                    target.parent.onMessage(var, 1);
                                }
                                result = var.value;
                                return result;
                            case 1:
                                // Reads one bit of the array slot, giving 0 or 1.
                                int bit = 1 << var.offset;
                                if ((var.value & bit) != 0) {
                                    result = 1;
                                }
                                return result;
                            default:
                                return result;
                        }
                    default:
                        break;
                }
                return result;
            }
            if (target.parent == null) {
                break;
            }
            // Falls back to the main engine with mode 0, so an offset read then returns the value
            // instead.
            target = mainEngine;
            mode = 0;
        }
        return result;
    }


    /**
     * 属性求值，查找该变量，查找当前结点的属性，然后查找根结点的
     * Property evaluation, find the variable, find the attribute of the current node, then find the root node
     *
     * @param expr String
     * @return Variable
     */
    private Slot findVariable(String expr) {
        expr = expr.toLowerCase();
        Slot result = (Slot) variables.get(expr);
        if (result != null) {
            return result;
        }

        int bIndex = expr.indexOf('[');
        int eIndex = expr.indexOf(']');

        // 数组
	    // array
        if (bIndex > 0 && eIndex > 0) {
            try {
                String mainName;
                String testName;

                int index;
                try {
                    testName = expr.substring(bIndex + 1, eIndex);
                    index = Integer.parseInt(testName);
                } catch (NumberFormatException nfe) {
                    index = getValue(expr.substring(bIndex + 1, eIndex), 0);
                }
                mainName = expr.substring(0, bIndex);
                // An index of 40 maps to slot 1, bit 9.
                mainName = mainName + index / 31;
                mainName = ARRAY_PREFIX + mainName;
                result = findVariable(mainName);
                if (result == null && parent != null) {
                    result = mainEngine.findVariable(mainName);
                }
                if (result != null) {
                    // The offset is stored on the shared slot, so the next bit read or write uses
                    // this index.
                    result.offset = index % 31;
                }
            } catch (NumberFormatException ex) {
                System.out.println("有问题" + expr);
                ex.printStackTrace();

            }
        }
        return result;
    }

    /**
     * 报告赋值失败
     * Report assignment failure
     * @param vName
     */
    private void reportAssignError(String vName) {
        if(debug) {
            try {
                throw new Exception(vName + ":赋值有问题" + currentScript);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * 以 h 开头的名字返回游戏宿主提供的精灵，否则返回宿主精灵
     * Names starting with h resolve to the game host's sprite, others to the parent
     *
     * @param expr String
     * @return Sprite
     */
    private Sprite resolveSprite(String expr) {
        Sprite target = parent;
        if (expr.charAt(0) == 'h') {
            target = host.getHero();
        }
        return target;
    }

    /**
     * 切换脚本包
     * Switch the script package
     */
    private void setPackage(String name) {
        // Compares references, not contents, so an equal but separate string still reloads the
        // package.
        if (!name.equals("") && this.packageName != name) {
            host.clearScene();
            mode = 3;
            resetState();
            currentPackage = null;
            this.packageName = name;
            currentPackage = new ResourceArchive(name);
            scriptLoaded = true;
        }
    }

	/**
	 * 游戏读档
	 * Load game state
	 */
    protected final void restoreState(DataInputStream dis) {

        String savedPackage;

        try {
            savedPackage = dis.readUTF();
            scriptPath = dis.readUTF();
            if (scriptPath.length() == 0) scriptPath = null;
            String key;
            Slot var;
            Enumeration e = variables.keys();
            // Reads the variables in table order, skipping odd kinds as saveState does.
            for (int i = 0; i < variables.size(); i++) {
                key = (String) e.nextElement();
                var = (Slot) variables.get(key);
                if (var == null || var.kind % KIND_RADIX != 0) continue;
                var.value = dis.readInt();
                var.offset = dis.readShort();
            }
            lines.removeAllElements();
            setPackage(savedPackage);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if(debug) {
            System.out.println("保存的包====>>>" + packageName);
            System.out.println("保存的脚本====>>" + scriptPath);
        }
        resetState();
        // Resuming reruns the saved script from its first line.
        runSource(scriptPath);
        lineIndex = 0;
        executed = 0;
        ready = true;
    }

	/**
	 * 游戏存档
	 * Game Archiving
	 */
    protected final void saveState(DataOutputStream dos) {
        try {

            //当前脚本和包
            dos.writeUTF(packageName == null ? "" : packageName);
            dos.writeUTF(scriptPath == null ? "" : scriptPath);

            String key;
            Slot var;
            Enumeration e = variables.keys();
            for (int i = 0; i < variables.size(); i++) {
                key = (String) e.nextElement();
                var = (Slot) variables.get(key);
                // Temporary, odd-kind variables are not saved.
                if (var == null || var.kind % KIND_RADIX != 0) continue;
                dos.writeInt(var.value);
                dos.writeShort(var.offset);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 给变量赋值
     * Assign a variable
     *
     * @param value int
     */
    @Override
    public final void put(String name, int value) {
        assignVariable(name, value);
    }

    /**
     * 名称数组中第一个名字的下标
     * Index of the first name in a field array
     */
    protected static final int BASE_ARRAY_INDEX = 1;

    /**
     * 返回变量的值
     * Return the value of a variable
     */
    @Override
    public final int get(String name) {
        return getValue(name, 0);
    }

    /**
     * 设置宽和高
     * Set width and height
     */
    public final void setSize(int width, int height) {
        assignVariable("w", width);
        assignVariable("h", height);
    }

    @Override
    public final int getLineIndex() {
        return lineIndex;
    }

    @Override
    public Command current() {
        return commandParser;
    }

    /**
     * 设置为逐行解释脚本
     * Set to explain the script line by line
     */
    @Override
    public final void close() {
        mode = MODE_RUN;
    }

	/**
	 * 稍等后重新执行当前行
	 * Repeat the current line after a short wait
	 */
    @Override
    public final void retryLine() {
        // Steps back so that the current line runs again after a wait of 2 frames.
        lineIndex--;
        setWait(2);
    }

    @Override
    public final void setWait(int frames) {
        waitCount = Math.abs(frames);

        if (waitCount <= 0) {
            waitCount = 1;
        }
    }

    @Override
    public final void rewind() {
        waitCount = 0;
        lineIndex = 0;
        stack.removeAllElements();
    }

    /**
     * 等待计数结束后执行下一行
     * <P>
     * Execute the next line once the wait count has run out
     */
    @Override
    public final void step() {
        // With no lines this throws a NullPointerException before it reaches the ready check.
        if (lines == null && ready) {
            return;
        }
        waitCount--;
        if (waitCount < 0) {
            waitCount = 0;
        }

        // 在正常的状态下执行
	    // Execute under normal conditions
        if (mode != MODE_RUN || waitCount != 0) {
            return;
        }

        // 得到原始文本
	    // Get original text
        if (lineIndex < lines.size()) {
            ++executed;
        } else {
	        // 如果解释到了文件的尾巴上
		    // If explained to the tail of the file
            clearVariables();
            return;
        }

        String command = new String((char[]) lines.elementAt(lineIndex++));

        //得到操作信息
	    // Get operation information
        int cmdType = ((int) command.charAt(0)) - '0';
        currentCommand = command.substring(1);

        if(debug) {
            System.out.println("指令:" + currentCommand);
        }

        //得到指令数据数位
	    // Get the instruction data place
        int cmd;

        //解析出指令中的参数集合
	    // Parse out the set of parameters in the instruction
        int colon = currentCommand.indexOf(':');
        cmd = Command.parseIntOrNeg(currentCommand.substring(0, colon));

        commandParser = new Command(this, currentCommand.substring(colon + 1));

        executeCommand(cmd, cmdType);

    }

    /**
     * 设置为暂停
     * Set to Pause
     */
    @Override
    public final void pause() {
        mode = 3;
    }

    /**
     * 清除载入批次
     * Clear load batches
     * @param m 清除方式
     */
    public final void clearMode(int m) {
        switch (m) {
            case 0:
                rewind();
                mode = 3;
                break;
            case 1:
                lines.removeAllElements();
	            // 然后按方式0清除
			    // then clear as mode 0
                clearMode(0);
                break;
            default:
                break;
        }
    }

    /**
     * 删除变量
     * Delete variable
     *
     * */

    private final void clearVariables() {
        if (parent == null) {
	        // 清除临时脚本添加的变量
		    // Clear variables for temporary script additions
            if (stringVars != null) {
                String key;
                Enumeration e = stringVars.keys();
                while (e.hasMoreElements()) {
                    key = (String) e.nextElement();
                    if (((Variable) stringVars.get(key)).flag % KIND_RADIX == 1) {
                        // Removing entries while an enumeration of the Hashtable is open may skip
                        // entries.
                        stringVars.remove(key);
                    }
                }
            }

            String key;
            Slot var;
            Enumeration e = variables.keys();
            while (e.hasMoreElements()) {
                key = (String) e.nextElement();
                var = (Slot) variables.get(key);
                if (var.kind % KIND_RADIX == 1) {
                    variables.remove(key);
                }
            }
            lines.removeAllElements();
            lineCount = 0;
            mode = 2;
            scriptLoaded = false;
        } else {
	        // 停止脚本，不从内存中删除
		    // Stop the script, do not delete it from memory
            clearMode(0);
        }
    }

    /**
     * 跳到指定行
     * Jump to the given line
     *
     * */
	@Override
	public final void jumpTo(int line) {
        lineIndex = line;
    }

	/**
	 * 判断是否在活动
	 * Judging whether to be active
	 */
    @Override
    public final boolean isIdle() {
	    // 有宿主且挂起时，或没有指令时返回true
	    // True when a parent exists and the engine is suspended, or when no lines are left
        return (parent != null && mode == 3) || lines.size() <= 0;
    }

	/**
	 * 获取正在执行的脚本
	 * Get the running script
	 */
	public final String getCurrentScript() {
		return currentScript;
	}

    @Override
    public final void select(int index) {
        mainEngine.assignVariable("select", index);
    }

    public final void runSource(String file) {
        loadScript(mainEngine.getCurrentPackage(), file);
    }

    public final String getStringValue(String key) {
        Variable var = (Variable) stringVars.get(key.toLowerCase());
        if (var != null) {
            return var.text;
        }
        return key;
    }

    public final ResourceArchive getCurrentPackage() {
        return currentPackage;
    }

    /**
     * 将脚本行加入到脚本中
     * Add script lines to the script
     *
     * @param text
     */
    final void appendLines(String text, int mode) {
        if (mode == 1) {
            currentScript = "";
        }
        // A trailing separator makes sure the last line is split out; blank pieces are dropped.
        String[] tempLines = Command.splitFields(text + '^', '^');

        int start;

        start = lineIndex;
        // New lines go in at the current position, so they run next, ahead of the lines that
        // remain.
        if (lineIndex > lines.size()) {
            start = 0;
        }

        for (int i = 0; i < tempLines.length; i++) {
            if (tempLines[i].trim().length() > 0) {
                String tempString = tempLines[i].trim();
                if (lines.size() > 0) {
                    lines.insertElementAt(tempString.toCharArray(), start);
                    start++;
                } else {
                    lines.addElement(tempString.toCharArray());
                    start++;
                }
            }

        }
        this.mode = MODE_RUN;

        lineCount = lines.size();
    }

    final int getSlotValue(int i) {
        return getValue(varPrefix + i, 0);
    }

    final int getSlotOffset(int i) {
        return getValue(varPrefix + i, -1);
    }

    final void markSlot(int i) {
        // Writes 3 to the numbered variable; in a bit-array slot this ORs in the two bits starting
        // at the offset.
        assignVariable(varPrefix + i, 3);
    }

    /**
     * 返回当前是否存在脚本
     * Return whether there is currently a script
     *
     * @return boolean
     */

    public final boolean isEmpty() {
        return lines.size() <= 0;
    }

    /**
     * 复位脚本引擎解释状态
     * Reset Script Engine Explanation Status
     */
    public final void resetState() {

        // 小脚本的命令队列
	    // Small script command queue
        lines.removeAllElements();

        lineCount = 0;
        lineIndex = 0;
		executed = 0;

        // 小脚本的返回线程
	    // Return thread of small script
        stack.removeAllElements();
     }

    public final int getLineCount() {
        return lineCount;
    }

    public final boolean hasParent() {
        return parent != null;
    }

    /**
     * 创建一个脚本读取器用于游戏读档
     * <P>
     * Create a script reader for loading the game
     */
	public final StateAccessor createReader() {
		return new StateAccessor(this);
	}

    private static final String ARRAY_PREFIX = "·";

    public final void attachHost(String phoneApi, GameHost gameHost) {
        host = gameHost;
        assignString("phone", phoneApi);
    }

    public final void loadMain(ResourceArchive pack) {
        loadScript(pack, MAIN_SCRIPT);
        ready = true;
    }

    public final void loadArchive(String script, String key) {
        loadScript(new ResourceArchive(key + ".z1"), script);
    }
}
