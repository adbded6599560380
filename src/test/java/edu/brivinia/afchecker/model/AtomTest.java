/*
 * Tests Atom.evaluate on one snapshot per context type. It should return BoolValue TRUE or FALSE
 * from the reading, UNKNOWN when the reading is not set, and throw for an operator the type does
 * not accept or for a code it does not know.
 */
package edu.brivinia.afchecker.model;

import static org.junit.jupiter.api.Assertions.*;

import edu.brivinia.afchecker.data.EnvironmentData;
import edu.brivinia.afchecker.data.GPSCoordinate;
import edu.brivinia.afchecker.data.Time;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

public class AtomTest {

	/**
	 * Declares Exception because evaluate is called directly and may throw; id and name are fixed,
	 * as only type, operator and target matter here.
	 */
	private static int eval(short type,short op,Object target,EnvironmentData data) throws Exception{
		return new Atom<Object>((short)1,"a",type,op,target).evaluate(data);
	}

	/**
	 * Office is on the Bluetooth list but not the WiFi list, and Home only on the WiFi list, so
	 * tests can tell which list an atom reads.
	 */
	private static EnvironmentData reading(){
		EnvironmentData d=new EnvironmentData();
		d.setGPS_Valid(true);
		d.setGPS_Location(new GPSCoordinate(22.3000,114.2000));
		d.setGPS_Speed(7.5);
		d.setBT_Device_List(new ArrayList<String>(List.of("Car","Office")));
		d.setWiFi_SSID_List(new ArrayList<String>(List.of("Home")));
		d.setTime(new Time(9,30));
		d.setBatteryLevel(10);
		return d;
	}

	@Test
	public void evaluatesEachContextTypeAgainstItsReading() throws Exception{
		EnvironmentData d=reading();
		assertEquals(BoolValue.TRUE,eval(ContextType.GPS_VALID,ContextOperator.EQUAL,true,d));
		// NOT_EQUAL on a boolean is false when the reading equals the target.
		assertEquals(BoolValue.FALSE,eval(ContextType.GPS_VALID,ContextOperator.NOT_EQUAL,true,d));
		// about 56 m and 1.1 km away, against the precision of 100 m
		assertEquals(BoolValue.TRUE,eval(ContextType.GPS_LOCATION,ContextOperator.EQUAL,new GPSCoordinate(22.3005,114.2000),d));
		assertEquals(BoolValue.TRUE,eval(ContextType.GPS_LOCATION,ContextOperator.NOT_EQUAL,new GPSCoordinate(22.3100,114.2000),d));
		assertEquals(BoolValue.TRUE,eval(ContextType.GPS_SPEED,ContextOperator.GREATER,5,d));
		// 7.5 <= 7 is false, so the reading is not rounded down to the whole target.
		assertEquals(BoolValue.FALSE,eval(ContextType.GPS_SPEED,ContextOperator.SMALLER_EQUAL,7,d));
		assertEquals(BoolValue.TRUE,eval(ContextType.BT,ContextOperator.EQUAL,"Car",d));
		// Home is absent from the device list, though present on the WiFi list, so NOT_EQUAL
		// holds.
		assertEquals(BoolValue.TRUE,eval(ContextType.BT,ContextOperator.NOT_EQUAL,"Home",d));
		// Two devices give a count of 2, which meets >= 2.
		assertEquals(BoolValue.TRUE,eval(ContextType.BT_COUNT,ContextOperator.GREATER_EQUAL,2,d));
		assertEquals(BoolValue.TRUE,eval(ContextType.TIME,ContextOperator.SMALLER,new Time(12,0),d));
		// One minute's difference already makes EQUAL false.
		assertEquals(BoolValue.FALSE,eval(ContextType.TIME,ContextOperator.EQUAL,new Time(9,31),d));
		assertEquals(BoolValue.TRUE,eval(ContextType.BATTERY_LEVEL,ContextOperator.SMALLER,15,d));
	}

	@Test
	public void wifiAtomsReadTheWifiListOnly() throws Exception{
		EnvironmentData d=reading();
		assertEquals(BoolValue.TRUE,eval(ContextType.WIFI_ID,ContextOperator.EQUAL,"Home",d));
		// Office is only a Bluetooth device, so the WiFi atom does not see it.
		assertEquals(BoolValue.FALSE,eval(ContextType.WIFI_ID,ContextOperator.EQUAL,"Office",d));
		assertEquals(BoolValue.TRUE,eval(ContextType.WIFI_ID,ContextOperator.NOT_EQUAL,"Car",d));
	}

	@Test
	public void missingReadingIsUnknown() throws Exception{
		// Nothing is set on this snapshot, so every reading is missing.
		EnvironmentData d=new EnvironmentData();
		assertEquals(BoolValue.UNKNOWN,eval(ContextType.GPS_VALID,ContextOperator.EQUAL,true,d));
		assertEquals(BoolValue.UNKNOWN,eval(ContextType.GPS_LOCATION,ContextOperator.EQUAL,new GPSCoordinate(0,0),d));
		assertEquals(BoolValue.UNKNOWN,eval(ContextType.GPS_SPEED,ContextOperator.GREATER,5,d));
		// With no device list set, even the count is unknown, unlike the empty list below.
		assertEquals(BoolValue.UNKNOWN,eval(ContextType.BT_COUNT,ContextOperator.GREATER,0,d));
		assertEquals(BoolValue.UNKNOWN,eval(ContextType.TIME,ContextOperator.GREATER,new Time(1,0),d));
		assertEquals(BoolValue.UNKNOWN,eval(ContextType.WIFI_ID,ContextOperator.EQUAL,"Home",d));
		assertEquals(BoolValue.UNKNOWN,eval(ContextType.BATTERY_LEVEL,ContextOperator.GREATER,5,d));
		// an empty device list is unknown for a name, but a count of 0
		d.setBT_Device_List(new ArrayList<String>());
		assertEquals(BoolValue.UNKNOWN,eval(ContextType.BT,ContextOperator.EQUAL,"Car",d));
		assertEquals(BoolValue.TRUE,eval(ContextType.BT_COUNT,ContextOperator.EQUAL,0,d));
	}

	@Test
	public void throwsForAnOperatorOrTypeItDoesNotAccept(){
		EnvironmentData d=reading();
		// Ordering operators are not accepted on boolean, location or name targets.
		assertThrows(Exception.class,()->eval(ContextType.GPS_VALID,ContextOperator.GREATER,true,d));
		assertThrows(Exception.class,()->eval(ContextType.GPS_LOCATION,ContextOperator.SMALLER,new GPSCoordinate(0,0),d));
		assertThrows(Exception.class,()->eval(ContextType.BT,ContextOperator.GREATER_EQUAL,"Car",d));
		assertThrows(Exception.class,()->eval(ContextType.WIFI_ID,ContextOperator.SMALLER,"Home",d));
		// (short)9 is used as a code evaluate does not accept, first as the operator and then as
		// the context type.
		assertThrows(Exception.class,()->eval(ContextType.GPS_SPEED,(short)9,5,d));
		assertThrows(Exception.class,()->eval((short)9,ContextOperator.EQUAL,5,d));
	}
}
