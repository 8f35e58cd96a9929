/*
 * Holds the last known state of one device as plain fields exposed through getters and setters,
 * and implements Serializable so the whole object can be written with standard Java serialization.
 * No accessor validates or converts its value; whatever a caller sets is returned unchanged.
 * HostHEPA reads the HEPA hour count and uses HEPAFlag as a handshake: it clears the flag before
 * sending a reset command and treats the flag turning true as confirmation.
 */
package com.garnotix.qq9.model;

import java.io.Serializable;

public class DeviceState implements Serializable {
	/**
	 * Defaults differ from Java's zero values only where given: battery starts at 100, shutdown at
	 * 1, HostSyncStatus at -1 and noIntTime at a fixed nonzero value. Every other number starts at
	 * 0, flags at false and strings at null.
	 */
	private int id;
	private int LoginId = 0;
	private String uid;
	private String name;
	private String password;
	private boolean onLine;
	private int HostBattery = 100;
	private int HostChargeStatus = 0;
	private int HostChargeTime = 0;
	private int HostSysMode = 0;
	private int HostRunMode = 0;
	private int HostCleanArea = 0;
	private int HostCleanTime = 0;
	private int CleanMode = 0;
	private int HostError = 0;
	private int shutdown = 1;
	private int RunSound = 0;
	private int key = 0;
	private int collision = 0;
	/**
	 * Has no initializer, so it starts at 0; HostHEPA only allows a consumable reset when this
	 * holds 2.
	 */
	private int DevLoginState;

	private int RollBrushTime = 0;
	private int SideBrushTime = 0;
	/**
	 * Used hours; HostHEPA shows this value directly and subtracts it from 150 for the remaining
	 * hours.
	 */
	private int HEPATime = 0;

	private boolean RollBrushFlag = false;
	private boolean SideBrushFlag = false;
	/**
	 * HostHEPA sets this to false before a reset command and polls it every 100 ms until it turns
	 * true.
	 */
	private boolean HEPAFlag = false;

	private String HostFirmwareVersion = null;
	private String HostType = null;
	private String HostManufacturer = null;
	private float bootInfo = 0;
	private int PCBInfo = 0;
	private boolean BootOrApp = false;

	private boolean AppSynchronizeFlag = false;

	private int HostSyncStatus = -1;

	private int LoginRandom;
	/**
	 * Holds four zero entries by default. getArTime returns and setArTime stores this same array
	 * reference, so a caller that changes the returned array changes this object's state.
	 */
	private int arTime[] = { 0, 0, 0, 0 };
	private int noIntTime = 1721640;

	public DeviceState() {
		super();
	}

	/**
	 * Sets only identity, credentials and online status; every other field keeps its declared
	 * default.
	 */
	public DeviceState(int id, String uid, String name, String password,
			boolean online) {
		super();
		this.id = id;
		this.uid = uid;
		this.name = name;
		this.password = password;
		this.onLine = online;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isOnLine() {
		return onLine;
	}

	public void setOnLine(boolean onLine) {
		this.onLine = onLine;
	}

	public int getDevLoginState() {
		return DevLoginState;
	}

	public void setDevLoginState(int DevLoginState) {
		this.DevLoginState = DevLoginState;
	}

	public int getHostSyncStatus() {
		return HostSyncStatus;
	}

	public void setHostSyncStatus(int HostSyncStatus) {
		this.HostSyncStatus = HostSyncStatus;
	}

	public int getLoginRandom() {
		return LoginRandom;
	}

	public void setLoginRandom(int LoginRandom) {
		this.LoginRandom = LoginRandom;
	}

	public int[] getArTime() {
		return arTime;
	}

	public int getNoIntTime() {
		return noIntTime;
	}

	public void setNoIntTime(int noIntTime) {
		this.noIntTime = noIntTime;
	}

	public void setArTime(int arTime[]) {
		this.arTime = arTime;
	}

	public boolean isAppSynchronizeFlag() {
		return AppSynchronizeFlag;
	}

	public void setAppSynchronizeFlag(boolean AppSynchronizeFlag) {
		this.AppSynchronizeFlag = AppSynchronizeFlag;
	}

	public boolean isBootOrApp() {
		return BootOrApp;
	}

	public void setBootOrApp(boolean BootOrApp) {
		this.BootOrApp = BootOrApp;
	}

	public String getHostFirmwareVersion() {
		return HostFirmwareVersion;
	}

	public void setHostFirmwareVersion(String HostFirmwareVersion) {
		this.HostFirmwareVersion = HostFirmwareVersion;
	}

	public String getHostType() {
		return HostType;
	}

	public void setHostType(String HostType) {
		this.HostType = HostType;
	}

	public String getHostManufacturer() {
		return HostManufacturer;
	}

	public void setHostManufacturer(String HostManufacturer) {
		this.HostManufacturer = HostManufacturer;
	}

	/**
	 * The accessors for bootInfo and CleanMode are spelled getBootinfo/setBootinfo and
	 * getCleanmode/setCleanmode, so property names derived from accessors differ in case from the
	 * field names.
	 */
	public float getBootinfo() {
		return bootInfo;
	}

	public void setBootinfo(float bootInfo) {
		this.bootInfo = bootInfo;
	}

	public int getPCBInfo() {
		return PCBInfo;
	}

	public void setPCBInfo(int PCBInfo) {
		this.PCBInfo = PCBInfo;
	}

	public int getLoginId() {
		return LoginId;
	}

	public void setLoginId(int LoginId) {
		this.LoginId = LoginId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public int getHostBattery() {
		return HostBattery;
	}

	public void setHostBattery(int HostBattery) {
		this.HostBattery = HostBattery;
	}

	public int getHostChargeStatus() {
		return HostChargeStatus;
	}

	public void setHostChargeStatus(int HostChargeStatus) {
		this.HostChargeStatus = HostChargeStatus;
	}

	public int getHostChargeTime() {
		return HostChargeTime;
	}

	public void setHostChargeTime(int HostChargeTime) {
		this.HostChargeTime = HostChargeTime;
	}

	public int getHostSysMode() {
		return HostSysMode;
	}

	public void setHostSysMode(int HostSysMode) {
		this.HostSysMode = HostSysMode;
	}

	public int getHostRunMode() {
		return HostRunMode;
	}

	public void setHostRunMode(int HostRunMode) {
		this.HostRunMode = HostRunMode;
	}

	public int getHostCleanArea() {
		return HostCleanArea;
	}

	public void setHostCleanArea(int HostCleanArea) {
		this.HostCleanArea = HostCleanArea;
	}

	public int getHostCleanTime() {
		return HostCleanTime;
	}

	public void setHostCleanTime(int HostCleanTime) {
		this.HostCleanTime = HostCleanTime;
	}

	public int getCleanmode() {
		return CleanMode;
	}

	public void setCleanmode(int CleanMode) {
		this.CleanMode = CleanMode;
	}

	public int getHostError() {
		return HostError;
	}

	public void setHostError(int HostError) {
		this.HostError = HostError;
	}

	public int getShutdown() {
		return shutdown;
	}

	public void setShutdown(int shutdown) {
		this.shutdown = shutdown;
	}

	public int getRunSound() {
		return RunSound;
	}

	public void setRunSound(int RunSound) {
		this.RunSound = RunSound;
	}

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public int getCollision() {
		return collision;
	}

	public void setCollision(int collision) {
		this.collision = collision;
	}

	public int getRollBrushTime() {
		return RollBrushTime;
	}

	public void setRollBrushTime(int RollBrushTime) {
		this.RollBrushTime = RollBrushTime;
	}

	public int getSideBrushTime() {
		return SideBrushTime;
	}

	public void setSideBrushTime(int SideBrushTime) {
		this.SideBrushTime = SideBrushTime;
	}

	public int getHEPATime() {
		return HEPATime;
	}

	public void setHEPATime(int HEPATime) {
		this.HEPATime = HEPATime;
	}

	public boolean isRollBrushFlag() {
		return RollBrushFlag;
	}

	public void setRollBrushFlag(boolean RollBrushFlag) {
		this.RollBrushFlag = RollBrushFlag;
	}

	public boolean isSideBrushFlag() {
		return SideBrushFlag;
	}

	public void setSideBrushFlag(boolean SideBrushFlag) {
		this.SideBrushFlag = SideBrushFlag;
	}

	public boolean isHEPAFlag() {
		return HEPAFlag;
	}

	/**
	 * A plain assignment with no notification; a reader such as HostHEPA's poll only sees the
	 * change on its next read.
	 */
	public void setHEPAFlag(boolean HEPAFlag) {
		this.HEPAFlag = HEPAFlag;
	}

}
