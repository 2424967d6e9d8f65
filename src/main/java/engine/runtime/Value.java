/*
 * Holds one dynamically typed script value as a type tag plus an int payload and an object
 * payload, and applies the script's operators to it in place. Mutators switch the type and reset
 * the unused payload, and array operations first turn a non-array into an empty array. putMember,
 * unshift and push store copies made with new Value(value). Struct-like arrays carry a struct
 * index in number, which getMember resolves through MemberIndex.
 */
package engine.runtime;

import app.util.ObjectVector;
import engine.EngineException;

// 脚本运行值
public final class Value {

	// 值类型
	public static final int NULL = 0;
	public static final int BOOLEAN = 1;
	public static final int INTEGER = 2;
	public static final int STRING = 3;
	public static final int OBJECT = 4;
	public static final int ARRAY = 5;
	public static final int REFERENCE = 6;

	// 运算符
	private static final int GREATER = 2;
	private static final int LESS = 3;
	private static final int EQUAL = 4;
	private static final int LESS_EQUAL = 5;
	private static final int GREATER_EQUAL = 6;
	private static final int NOT_EQUAL = 7;
	private static final int OR_TO = 8;
	private static final int AND_TO = 9;
	private static final int NOT = 10;
	private static final int ADD_TO = 11;
	private static final int SUB_TO = 12;
	private static final int MUL_TO = 13;
	private static final int DIV_TO = 14;
	private static final int NEGATE = 15;
	private static final int MOD_TO = 16;
	private static final int BIT_OR = 17;
	private static final int BIT_AND = 18;
	private static final int LEFT_BIT = 19;
	private static final int RIGHT_BIT = 20;

	private static String operatorSymbol(int op) {
		switch (op) {
		case GREATER: return ">";
		case LESS: return "<";
		case EQUAL: return "==";
		case NOT_EQUAL: return "!=";
		case GREATER_EQUAL: return ">=";
		case LESS_EQUAL: return "<=";
		case OR_TO: return "||";
		case AND_TO: return "&&";
		case LEFT_BIT: return "<<";
		case RIGHT_BIT: return ">>";
		case BIT_AND: return "&";
		case BIT_OR: return "|";
		case ADD_TO: return "+";
		case SUB_TO: return "-";
		case MUL_TO: return "*";
		case DIV_TO: return "/";
		case MOD_TO: return "%";
		case NEGATE: return "-";
		case NOT: return "!";
		default: return "unknow";
		}
	}



	/**
	 * One of the type constants; it decides how number and data are read.
	 */
	private int type;
	/**
	 * Integer value, boolean as 0 or 1, or for ARRAY the struct index bound for getMember, with -1
	 * meaning unbound.
	 */
	private int number;
	/**
	 * String, ObjectVector of Value elements, host object, or the target Value of a REFERENCE.
	 */
	private Object data;



	public Value(String value) {
		this.setString(value);
	}

	public Value(Value value) {
		// All three fields are copied, so a copied array shares its source's ObjectVector.
		this.assign(value);
	}

	/**
	 * Leaves type NULL, number 0 and data null, so this is a null value; Value() gives the
	 * integer 0 instead. extendArray fills gaps with these.
	 */
	public Value(byte data) {}

	public Value() {
		this.setNumber(0);
	}



	// 获得成员赋值
	public final Value getMember(Value name, ObjectVector structs) {
		// Non-arrays have no members, so access yields null rather than an error.
		if (this.type != ARRAY) {
			return null;
		}
		ObjectVector array = (ObjectVector) this.data;
		int index = 0;
		if (name.type == STRING) {
			// A string member name needs a struct bound with setIndex; plain arrays have number
			// -1.
			if (this.number<0) {
				String message = new StringBuffer("No yet bind struct :").append((String) name.data).toString();
				throw new EngineException(4, message);
			}

			MemberIndex member = (MemberIndex) structs.elementAt(this.number);
			String temName = (String) name.data;
			// E.g. with struct fields "x,y", member "y" resolves to index 1.
			index = member.lookup(temName);
		}
		else {
			index = name.number;
		}

		// An index past the end yields null instead of throwing.
		return index >= array.size() ? null : (Value) array.elementAt(index);
	}

	// 为成员赋值
	//  obj.name(0) = value
	//  obj.array(1) = 20
	public final Value putMember(Value index, Value value) {
		if (this.type != ARRAY) {
			// Any non-array becomes an empty, unbound array, and its old payload is dropped.
			this.type = ARRAY;
			this.number = -1;
			this.data = new ObjectVector();
		}
		ObjectVector array = (ObjectVector) this.data;
		// A copy is stored, so later changes to value don't alter the element.
		array.insertElementAt(index.number, new Value(value));
		// The original argument is returned, not the stored copy.
		return value;
	}

	// 一元运算 records[1].name = !records.name = a[1].name = -a[20-10]
	public final void applyUnary(int op) {
		if (op==NOT && this.type==BOOLEAN) {
			this.number = this.number==0 ? 1 : 0;
		}
		else if (op==NOT && this.type==NULL) {
			// !null is true.
			this.type = BOOLEAN;
			this.number = 1;
		}
		else if (op==NEGATE && this.type==INTEGER) {
			this.number = -this.number;
		}
		else {
			// Any other pairing, such as -"a" or !5, fails with code 3.
			String message = new StringBuffer("Invalid operation ").append(Value.operatorSymbol(op)).toString();
			throw new EngineException(3, message);
		}
	}

	public final void setArray(ObjectVector array) {
		if (this.type != ARRAY) {
			this.type = ARRAY;
			// An existing array keeps its struct index; only a converted value becomes unbound.
			this.number = -1;
		}
		this.data = array;
	}

	public final void assign(Value src) {
		if (src!=null) {
			this.type = src.type;
			this.number = src.number;
			this.data = src.data;
		}
		else {
			// A null source resets this to the null value.
			this.reset();
		}
	}

	// 二员运算 single = a[20-10] * a[2-1]+1>2 || true
	public final void applyBinary(Value data, int op) {
		// Two booleans with any other operator fall through: true == false reaches the equality
		// branch, and true + false becomes "truefalse".
		if (this.type==BOOLEAN && data.type==BOOLEAN) {
			
			switch (op) {
			case AND_TO: this.number = this.number!=0 && data.number!=0 ? 1 : 0; return;
			case OR_TO: this.number = this.number!=0 ? 1 : data.number!=0 ? 1 : 0; return;
			
			}
		}

		// DIV_TO and MOD_TO by zero throw ArithmeticException, overflow wraps, shifts use only the
		// low five bits of the count, and comparisons turn this into a BOOLEAN.
		if (this.type==INTEGER && data.type==INTEGER) {
			
			switch (op) {
			case GREATER_EQUAL: this.type = BOOLEAN; this.number = this.number>=data.number ? 1 : 0; return;
			case LESS_EQUAL: this.type = BOOLEAN; this.number = this.number<=data.number ? 1 : 0; return;
			case GREATER: this.type = BOOLEAN; this.number = this.number>data.number ? 1 : 0; return;
			case LESS: this.type = BOOLEAN; this.number = this.number<data.number ? 1 : 0; return;
			case DIV_TO: this.number /= data.number; return;
			case MUL_TO: this.number *= data.number; return;
			case ADD_TO: this.number += data.number; return;
			case SUB_TO: this.number -= data.number; return;
			case MOD_TO: this.number %= data.number; return;
			

			case LEFT_BIT: this.number <<= data.number; return;
			case RIGHT_BIT: this.number >>= data.number; return;
			
			case BIT_AND: this.number &= data.number; return;
			case BIT_OR: this.number |= data.number; return;
			
			}
		}

		if (op==EQUAL || op==NOT_EQUAL) {
			// Equality never fails: any two types compare, and NOT_EQUAL just inverts the result
			// below.
			if (this.type == data.type) {
				switch (this.type) {
				case NULL:
					this.type = BOOLEAN;
					this.number = 1;
					break;

				case BOOLEAN:
				case INTEGER:
					this.type = BOOLEAN;
					this.number = this.number == data.number ? 1 : 0;
					break;

				default: // 字符串 对象 引用|数组
					this.type = BOOLEAN;
					this.number = this.data.equals(data.data) ? 1 : 0; // 比较内容
					break;
				}
			}
			else {
				this.type = BOOLEAN; // 类型不同都返回false
				this.number = 0;
			}

			if (op==NOT_EQUAL){
				this.number = this.number==0 ? 1 : 0;
			}
			return;
		}

		// A null left operand makes comparisons and logic false and takes the right operand for
		// arithmetic, e.g. null || true gives false and null * 5 gives 5.
		if (this.type==NULL) {
			switch (op) {
			case GREATER: case LESS: case OR_TO: case AND_TO:
			case GREATER_EQUAL: case LESS_EQUAL:
				this.setBoolean(false);
				return;

			case ADD_TO: case SUB_TO: case MUL_TO: case DIV_TO: case MOD_TO: // 算术运算后改变类型
				this.assign(data);
				return;
			}
		}

		// With a null right operand, comparisons and logic give false and other operators leave
		// this unchanged, e.g. 5 + null stays 5.
		if (data.type==NULL) {
			switch (op) {
			case GREATER: case LESS: case OR_TO: case AND_TO:
			case GREATER_EQUAL: case LESS_EQUAL:
				this.setBoolean(false);
				break;
			}
		}
		else { // 字符串连接
			// Any other mix with ADD_TO joins the toString forms, e.g. 1 + "a" gives "1a" and [1]
			// + 2 gives "[1]2".
			if (op == ADD_TO) {
				this.setString(new StringBuffer(this.toString()).append(data.toString()).toString());
			}
			else {
				// Every remaining operator on a non-null mismatched pair fails with code 3, naming
				// both types.
				StringBuffer message = new StringBuffer();
				message.append("Invalid operation: ").append(this.typeName());
				message.append(" ").append(Value.operatorSymbol(op));
				message.append(" ").append(data.typeName());
				throw new EngineException(3, message.toString());
			}
		}
	}

	public final void setObject(Object object) {
		// Setters reset the other payload only when the type changes, keeping number and data
		// consistent with type.
		if (this.type != OBJECT) {
			this.type = OBJECT;
			this.number = 0;
		}
		this.data = object;
	}

	public final void setString(String value) {
		if (this.type != STRING) {
			this.type = STRING;
			this.number = 0;
		}
		data = value;
	}

	public final void setBoolean(boolean value) {
		if (this.type != BOOLEAN) {
			this.type = BOOLEAN;
			this.data = null;
		}
		this.number = value ? 1 : 0;
	}

	public final boolean toBoolean() {
		// Conditions accept only booleans, and null as false; anything else throws code 2, unlike
		// isTrue.
		if (this.type == BOOLEAN) {
			return this.number!=0;
		}
		if (this.type == NULL) {
			return false;
		}
		throw new EngineException(2, "Condition not boolean");
	}

	public final void setNumber(int value) {
		if (this.type != INTEGER) {
			this.type = INTEGER;
			this.data = null;
		}
		this.number = value;
	}

	// 扩展数组至指定下标，并将该位置的元素重置为null
	public final void extendArray(Value object) {
		if (type != ARRAY) {
			type = ARRAY;
			number = -1;
			data = new ObjectVector();
		}

		ObjectVector array = (ObjectVector) data;
		// E.g. with size 2 and index 4, size starts at 2, three null Values are appended to reach
		// size 5, then element 4 is reset; with size 3 and index 1, size is -2 and only element 1
		// is reset.
		int size = object.number - array.size();

		while (true) {
			if (size < 0) {
				Value obj = (Value) array.elementAt(object.number);
				obj.assign(null);
				break;
			}
			size--;
			array.addElement(new Value((byte) 0));
		}
	}

	public final boolean isTrue() {
		// A lenient test where any non-boolean, integers included, counts as false.
		if (this.type == BOOLEAN) {
			return this.number!=0;
		}
		return false;
	}

	public final int getNumber() {
		return this.number;
	}

	public final Value removeElementAt(Value start) {
		if (this.type != ARRAY) {
			return null;
		}
		return (Value) ((ObjectVector) this.data).removeElementAt(start.number);
	}

	public final void setIndex(int index) {
		// Binds this array to a struct index for getMember's name lookups; an existing vector is
		// kept.
		if (this.type != ARRAY) {
			this.type = ARRAY;
			this.data = new ObjectVector();
		}
		this.number = index;
	}

	public final String getString() {
		// The payload is cast to String, so a non-string with a non-null payload throws
		// ClassCastException.
		return (String) this.data;
	}

	// 将VALUE元素插入数组头部 索引+1
	public final void unshift(Value value) {
		if (this.type != ARRAY) {
			this.type = ARRAY;
			this.number = -1;
			this.data = new ObjectVector();
		}
		ObjectVector array = (ObjectVector) this.data;
		array.insertElementAt(0, new Value(value));
	}

	public final Object getObject() {
		return this.data;
	}

	// 将VALUE添加进数组尾部
	//   a[2] = a[2-1-1]+1 A[a.length()] = getValue(2);
	public final void push(Value value) {
		if (this.type != ARRAY) {
			this.type = ARRAY;
			this.number = -1;
			this.data = new ObjectVector();
		}
		((ObjectVector) this.data).push(new Value(value));
	}

	// 清空数组
	public final void clearArray() {
		if (this.type == ARRAY) {
			((ObjectVector) this.data).removeAllElements();
		}
	}

	public final void setReference(Value reference) {
		// One level is collapsed, so a new reference points at the referenced Value, not at
		// another reference; pointing at itself fails with code 4.
		if (reference.type == REFERENCE) {
			reference = (Value) reference.data;
		}
		if (reference == this) {
			throw new EngineException(4, "Self refer error");
		}
		if (this.type != REFERENCE) {
			this.type = REFERENCE;
			this.number = 0;
		}
		this.data = reference;
	}



	// 返回索引为0的元素
	public final Value firstElement() {
		if (this.type != ARRAY) {
			return null;
		}
		return (Value) ((ObjectVector) this.data).firstElement();
	}

	// 返回最后一个元素
	public final Value lastElement() {
		// Does not remove the element; removeLast removes it.
		if (this.type != ARRAY) {
			return null;
		}
		return (Value) ((ObjectVector) this.data).lastElement();
	}

	// 移除第一个VALUE元素 索引-1
	public final Value removeFirst() {
		if (this.type != ARRAY) {
			return null;
		}
		return (Value) ((ObjectVector) this.data).removeFirst();
	}

	// 移除最后一个元素
	public final Value removeLast() {
		if (this.type != ARRAY) {
			return null;
		}
		return (Value) ((ObjectVector) this.data).removeLast();
	}

	public final ObjectVector getArray() {
		// Unlike the read accessors above, this converts a non-array into an empty unbound array,
		// so the caller always gets a vector.
		if (this.type != ARRAY) {
			this.type = ARRAY;
			this.data = new ObjectVector();
			this.number = -1;
		}
		return (ObjectVector) this.data;
	}

	// 获得引用值或赋值(值本身)
	public final Value dereference() {
		// Only one level is followed.
		return this.type==REFERENCE ? (Value) this.data : this;
	}

	// 返回数组尺寸或字符串长度
	public final int length() {
		switch (this.type) {
		case STRING: return ((String) this.data).length();
		case ARRAY: return ((ObjectVector) this.data).size();
		default: return 0;
		}
	}

	public final int getType() {
		return this.type;
	}

	public final String typeName() {
		switch (this.type) {
		case ARRAY: return "arrays";
		case STRING: return "string";
		case INTEGER: return "number";
		case BOOLEAN: return "boolean";
		case NULL: return "null";
		case OBJECT: return "object";
		case REFERENCE: return "refers";
		default: return "object";
		}
	}

	public final void reset() {
		this.type = NULL;
		this.number = 0;
		this.data = null;
	}

	// 同类型且同值时相等
	@Override
	public final boolean equals(Object obj) {
		// Same rules as EQUAL in applyBinary: types must match, then numbers or data are compared.
		if (this == obj) {
			return true;
		}
		if (obj instanceof Value == false) {
			return false;
		}
		Value value = (Value) obj;
		if (this.type != value.type) {
			return false;
		}

		switch (this.type) {
		case NULL: return true;
		case INTEGER: case BOOLEAN: return this.number==value.number;
		default:  return this.data.equals(value.data);
		}
	}

	@Override
	public final int hashCode() {
		// Equal values share a hash, because integers and booleans hash to number and the rest to
		// data's hash.
		switch (this.type) {
		case NULL: return 0;
		case INTEGER: case BOOLEAN: return this.number;
		default: return this.data.hashCode();
		}
	}

	@Override
	public final String toString() {

		switch (this.type) {
		// E.g. elements 1, true and "a" print as [1,true,a]; strings are not quoted.
		case ARRAY: {
			StringBuffer sbuf = new StringBuffer();
			sbuf.append('[');
			ObjectVector array = (ObjectVector) this.data;
			for (int i=0, n=array.size(); i<n; i++) {
				sbuf.append(array.elementAt(i).toString());
				if (i < n-1) {
					sbuf.append(',');
				}
			}
			return sbuf.append(']').toString();
		}
		case INTEGER: return String.valueOf(this.number);
		case BOOLEAN: return number==0 ? "false" : "true";
		case NULL: return "jsnull";
		default: return data.toString();
		}
	}
}
