/*
 * An Atom compares one reading from EnvironmentData against a target value with a comparison
 * operator, producing a three-valued result from BoolValue. evaluate computes that result from
 * live data. The separate assignment field is set only through assign, and it is that stored
 * value, not evaluate's result, that Clause reads when deciding satisfaction. evaluate never
 * writes assignment, so a caller that wants live results in a Clause must pass evaluate's return
 * value to assign itself.
 */
package edu.brivinia.afchecker.model;

import edu.brivinia.afchecker.data.EnvironmentData;
import edu.brivinia.afchecker.data.GPSCoordinate;
import edu.brivinia.afchecker.data.Time;

import java.util.ArrayList;

public class Atom<T> {
	private short no;
	private String name;
	private short contextType;
	private short operator;
	/**
	 * The runtime type must match contextType, because evaluate casts it: Boolean for GPS_VALID,
	 * GPSCoordinate for GPS_LOCATION, String for BT and WIFI_ID, Time for TIME, and any Number for
	 * GPS_SPEED, BT_COUNT and BATTERY_LEVEL; a mismatch raises ClassCastException.
	 */
	private T target;
	/**
	 * Holds a BoolValue constant; it starts as UNKNOWN and changes only through assign.
	 */
	private int assignment;

	public Atom(short pcvNo, String pcvName, short type, short op, T tar) {
		this.no = pcvNo;
		this.name = pcvName;
		this.contextType = type;
		this.operator = op;
		this.target = tar;
		assignment = BoolValue.UNKNOWN;
	}

	public short getNo() {
		return no;
	}

	public void setNo(short pcvNo) {
		this.no = pcvNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String pcvName) {
		this.name = pcvName;
	}

	public short getType() {
		return contextType;
	}

	public void setType(short type) {
		this.contextType = type;
	}

	public short getOperator() {
		return operator;
	}

	public void setOperator(short op) {
		this.operator = op;
	}

	public T getTarget() {
		return target;
	}

	public void setTarget(T tar) {
		this.target = tar;
	}
	
	/**
	 * Values other than TRUE, FALSE or UNKNOWN are ignored silently, so assign(2) leaves the
	 * previous assignment in place.
	 */
	public void assign(int i){
		if(BoolValue.isValidBoolValue(i))
			this.assignment = i;
	}
	
	public int getAssignment(){
		return assignment;
	}
	
	/**
	 * Renders name, operator and target in parentheses; for example, name "speed", GREATER and
	 * target 30 give "(speed > 30)". An operator code outside ContextOperator adds nothing between
	 * name and target.
	 */
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append('(');
		sb.append(name);
		switch(operator){
		case ContextOperator.EQUAL:
			sb.append(" = ");
			break;
		case ContextOperator.NOT_EQUAL:
			sb.append(" != ");
			break;
		case ContextOperator.GREATER:
			sb.append(" > ");
			break;
		case ContextOperator.GREATER_EQUAL:
			sb.append(" >= ");
			break;
		case ContextOperator.SMALLER:
			sb.append(" < ");
			break;
		case ContextOperator.SMALLER_EQUAL:
			sb.append(" <= ");
			break;
			
		}
		sb.append(target.toString());
		sb.append(')');
		return sb.toString();
	}

	/**
	 * Returns UNKNOWN when the needed reading is absent. It throws when the operator is not
	 * supported for this context type, or when the type code is not one of ContextType.
	 */
	public int evaluate(EnvironmentData data) throws Exception{
		switch (contextType) {

		// Boolean readings support only EQUAL and NOT_EQUAL.
		case ContextType.GPS_VALID:
			Boolean value = data.getGPS_Valid();
			if (value == null)
				return BoolValue.UNKNOWN;
			Boolean target = (Boolean) this.target;
			if (operator == ContextOperator.EQUAL) {
				if (target.equals(value))
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			} else if (operator == ContextOperator.NOT_EQUAL) {
				if (!target.equals(value))
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			} else
				throw new Exception("invalid context operator");
		case ContextType.GPS_LOCATION:
			GPSCoordinate loc = data.getGPS_Location();
			if (loc == null)
				return BoolValue.UNKNOWN;
			GPSCoordinate targetLoc = (GPSCoordinate) this.target;
			// Location equality means closeness: EQUAL is TRUE when the distance is at most the
			// GPS precision, and NOT_EQUAL is its exact complement.
			double dist = GPSCoordinate.dist(loc, targetLoc);
			if (operator == ContextOperator.EQUAL) {
				if (dist <= GPSCoordinate.getGPSPrecision())
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			} else if (operator == ContextOperator.NOT_EQUAL) {
				if (dist > GPSCoordinate.getGPSPrecision())
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			} else
				throw new Exception("invalid context operator");
		case ContextType.GPS_SPEED:
			Double speed = data.getGPS_Speed();
			if (speed == null)
				return BoolValue.UNKNOWN;
			double targetSpeed = ((Number)this.target).doubleValue();
			switch(operator){
			case ContextOperator.EQUAL:
				// speed is a Double, but targetSpeed is a primitive, so == unboxes and compares
				// numeric values rather than references.
				if(speed == targetSpeed)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			case ContextOperator.NOT_EQUAL:
				if(speed != targetSpeed)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			case ContextOperator.GREATER:
				if(speed > targetSpeed)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			case ContextOperator.GREATER_EQUAL:
				if(speed >= targetSpeed)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			case ContextOperator.SMALLER:
				if(speed < targetSpeed)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			case ContextOperator.SMALLER_EQUAL:
				if(speed <= targetSpeed)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			default:
				throw new Exception("invalid context operator");
			}

		case ContextType.BT:
			ArrayList<String> deviceList = data.getBT_Device_List();
			// An empty scan yields UNKNOWN, not FALSE, so NOT_EQUAL cannot become TRUE just
			// because no devices were seen.
			if(deviceList == null || deviceList.size() == 0)
				return BoolValue.UNKNOWN;
			String deviceId = (String)this.target;
			boolean in = false;
			// The loop does not stop at the first match; in ends true if any entry equals
			// deviceId.
			for(String s: deviceList){
				if(s.equals(deviceId))
					in = true;
			}
			if(operator == ContextOperator.EQUAL){
				if(in)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			} else if(operator == ContextOperator.NOT_EQUAL){
				if(!in)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			} else
				throw new Exception("invalid context operator");	
			
		case ContextType.BT_COUNT:
			int count = 0;
			// Unlike BT, an empty list is a valid reading here, with count 0; for example, target
			// 0 with EQUAL gives TRUE.
			if(data.getBT_Device_List() == null)
				return BoolValue.UNKNOWN;
			
			count = data.getBT_Device_List().size();
			int targetCount = ((Number)this.target).intValue();
			switch(operator){
			case ContextOperator.EQUAL:
				if(count == targetCount)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			case ContextOperator.NOT_EQUAL:
				if(count != targetCount)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			case ContextOperator.GREATER:
				if(count > targetCount)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			case ContextOperator.GREATER_EQUAL:
				if(count >= targetCount)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			case ContextOperator.SMALLER:
				if(count < targetCount)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			case ContextOperator.SMALLER_EQUAL:
				if(count <= targetCount)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			default:
				throw new Exception("invalid context operator");
			}	
			
		case ContextType.TIME:
			Time time = data.getTime();
			if(time == null)
				return BoolValue.UNKNOWN;
			Time targetTime = (Time)this.target;
			// Both times are compared through their minute offsets; for example, if both convert
			// to 540, EQUAL is TRUE and GREATER is FALSE.
			int minute = time.convertToMinuteOffset();
			int targetMinute = targetTime.convertToMinuteOffset();
			switch(operator){
			case ContextOperator.EQUAL:
				if(minute == targetMinute)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			case ContextOperator.NOT_EQUAL:
				if(minute != targetMinute)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			case ContextOperator.GREATER:
				if(minute > targetMinute)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			case ContextOperator.GREATER_EQUAL:
				if(minute >= targetMinute)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			case ContextOperator.SMALLER:
				if(minute < targetMinute)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			case ContextOperator.SMALLER_EQUAL:
				if(minute <= targetMinute)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			default:
				throw new Exception("invalid context operator");
			}				
		case ContextType.WIFI_ID:
			ArrayList<String> wifiAPList = data.getWiFi_SSID_List();
			// As with BT, a null or empty SSID list counts as no reading and gives UNKNOWN.
			if(wifiAPList == null || wifiAPList.size() == 0)
				return BoolValue.UNKNOWN;
			String ap = (String)this.target;
			boolean inrange = false;
			for(String s: wifiAPList){
				if(s.equals(ap))
					inrange = true;
			}
			if(operator == ContextOperator.EQUAL){
				if(inrange)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			} else if(operator == ContextOperator.NOT_EQUAL){
				if(!inrange)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			} else
				throw new Exception("invalid context operator");
		case ContextType.BATTERY_LEVEL:
			int level = 0;
			if(data.getBatteryLevel() == null)
				return BoolValue.UNKNOWN;
			// Both sides are reduced to int with intValue before comparing, so a floating target
			// such as 20.7 is compared as 20.
			level = data.getBatteryLevel().intValue();
			int targetLevel = ((Number)this.target).intValue();
			switch(operator){
			case ContextOperator.EQUAL:
				if(level == targetLevel)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			case ContextOperator.NOT_EQUAL:
				if(level != targetLevel)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			case ContextOperator.GREATER:
				if(level > targetLevel)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			case ContextOperator.GREATER_EQUAL:
				if(level >= targetLevel)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			case ContextOperator.SMALLER:
				if(level < targetLevel)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			case ContextOperator.SMALLER_EQUAL:
				if(level <= targetLevel)
					return BoolValue.TRUE;
				else
					return BoolValue.FALSE;
			default:
				throw new Exception("invalid context operator");
			}
		// Reached for any contextType code not listed in ContextType.
		default:
			throw new Exception("invalid context type");
		}
	}

}
