/*
 * Declares the byte frames the app sends to the device as public static arrays, grouped under the
 * section comments. Java arrays are mutable, so final only fixes which array a field points to:
 * any code can still change a frame's bytes, and every user of that field sees the change. Fields
 * without final can also be pointed at a different array. The last two fields alias earlier arrays
 * instead of copying them.
 */
package com.garnotix.qq9.api.device;

/**
 * API指令类 <br>
 * 用于存放常用指令
 *
 */
public class ApiCommand {

	/**
	 * Most frames here are five bytes long, but several are four, so a sender must pass each
	 * array's own length rather than a fixed one.
	 */
	public final static byte[] SWEEP_HOST_NDON = new byte[]{(byte) 0xA5, (byte) 0x08, 0x01, 0x00, (byte) 0xAC};// 扫地机打开紫外线灯
	public final static byte[] SWEEP_HOST_NOFF = new byte[]{(byte) 0xA5, (byte) 0x08, 0x01, 0x01, (byte) 0xAD};// 扫地机关闭紫外线灯
	public final static byte[] SWEEP_HOST_FNON = new byte[]{(byte) 0xA5, (byte) 0x08, 0x01, 0x02, (byte) 0xAE};// 扫地机打开离子灯
	public final static byte[] SWEEP_HOST_FNOFF = new byte[]{(byte) 0xA5, (byte) 0x08, 0x01, 0x03, (byte) 0xAF};// 扫地机关闭离子灯
	public final static byte[] SWEEP_HOST_K5ON = new byte[]{(byte) 0xA5, (byte) 0x08, 0x01, 0x04, (byte) 0xA8};// 扫地机打开k5灯
	public final static byte[] SWEEP_HOST_K5OFF = new byte[]{(byte) 0xA5, (byte) 0x08, 0x01, 0x05, (byte) 0xA9};// 扫地机关闭k5灯
	public final static byte[] SWEEP_HOST_QRON = new byte[]{(byte) 0xA5, (byte) 0x08, 0x01, 0x06, (byte) 0xAA};// 扫地机打开QR灯
	public final static byte[] SWEEP_HOST_QROFF = new byte[]{(byte) 0xA5, (byte) 0x08, 0x07, 0x07, (byte) 0xAD};// 扫地机关闭QR灯
	public final static byte[] COMMAND_07_00 = new byte[]{(byte) 0xA5, (byte) 0x08, 0x07, 0x00, (byte) 0xAA};
	public final static byte[] COMMAND_07_01 = new byte[]{(byte) 0xA5, (byte) 0x08, 0x07, 0x01, (byte) 0xAB};
	public final static byte[] COMMAND_07_02 = new byte[]{(byte) 0xA5, (byte) 0x08, 0x07, 0x02, (byte) 0xA8};
	public final static byte[] COMMAND_07_03 = new byte[]{(byte) 0xA5, (byte) 0x08, 0x07, 0x03, (byte) 0xA9};
	public final static byte[] SWEEP_HOST_POWEROFF = new byte[]{(byte) 0xA5, 0x08, 0x07, 0x04, (byte) 0xAE};//关闭扫地机电源
	public final static byte[] COMMAND_07_08 = new byte[]{(byte) 0xA5, (byte) 0x08, 0x07, 0x08, (byte) 0xA2};
	public final static byte[] COMMAND_07_05 = new byte[]{(byte) 0xA5, (byte) 0x08, 0x07, 0x05, (byte) 0xAF};
	public final static byte[] COMMAND_07_06 = new byte[]{(byte) 0xA5, (byte) 0x08, 0x07, 0x06, (byte) 0xAC};
	public final static byte[] COMMAND_12_00 = new byte[]{(byte) 0xA5, (byte) 0x08, 0x12, 0x00, (byte) 0xBF};
	public final static byte[] COMMAND_12_01 = new byte[]{(byte) 0xA5, (byte) 0x08, 0x12, 0x01, (byte) 0xBE};
	public final static byte[] SWEEP_HOST_NDOFF = new byte[]{(byte) 0xA5, (byte) 0x08, 0x19, 0x01, (byte) 0xB5};
	public final static byte[] COMMAND_19_02 = new byte[]{(byte) 0xA5, (byte) 0x08, 0x19, 0x02, (byte) 0xB6};
	public final static byte[] SWEEP_HOST_ALL = new byte[]{(byte) 0xA5, (byte) 0x08, 0x19, 0x03, (byte) 0xB7};//开启扫地机电源：雷达+N+F
	/**
	 * Four bytes long, one fewer than the frames around it.
	 */
	public final static byte[] SWEEP_HOST_PLAN = new byte[]{0x08, 0x3C, 0x01, 0x35};//计划模式切换
	public final static byte[] COMMAND_4C_01 = new byte[]{(byte) 0xA5, (byte) 0x08, 0x4C, 0x01, (byte) 0xE0};
	public final static byte[] COMMAND_37 = new byte[]{(byte) 0xA5, (byte) 0x08, (byte) 0x02, (byte) 0xCE, (byte) 0x61};// 系统错误监测,主控程序升级
	/**
	 * The nine arrays in the AA, CC and BB groups are four bytes each, shorter than the frames
	 * above.
	 */
	public final static byte[] COMMAND_AA_4F = new byte[]{0x08, (byte) 0xAA, 0x4F, (byte) 0xED};
	public final static byte[] COMMAND_AA_4E = new byte[]{0x08, (byte) 0xAA, 0x4E, 0x00};
	public final static byte[] COMMAND_AA_AA = new byte[]{0x08, (byte) 0xAA, (byte) 0xAA, 0x08};
	public final static byte[] COMMAND_CC_4F = new byte[]{0x08, (byte) 0xCC, 0x4F, 0x00};
	public final static byte[] COMMAND_CC_4E = new byte[]{0x08, (byte) 0xCC, 0x4E, 0x00};
	public final static byte[] COMMAND_CC_CC = new byte[]{0x08, (byte) 0xCC, (byte) 0xCC, 0x08};
	public final static byte[] COMMAND_BB_4F = new byte[]{0x08, (byte) 0xBB, 0x4F, 0x00};
	public final static byte[] COMMAND_BB_4E = new byte[]{0x08, (byte) 0xBB, 0x4E, 0x00};
	public final static byte[] COMMAND_BB_BB = new byte[]{0x08, (byte) 0xBB, (byte) 0xBB, 0x08};
	// ====获取版本==================================
	public final static byte[] COMMAND_35 = new byte[]{(byte) 0xA5, (byte) 0x08, (byte) 0x17, (byte) 0x00, (byte) 0xBA};// 查询主控板软件版本
	/**
	 * Differs from COMMAND_35 only in its last two bytes.
	 */
	public final static byte[] COMMAND_17_01 = new byte[]{(byte) 0xA5, (byte) 0x08, (byte) 0x17, (byte) 0x01, (byte) 0xBB};

	// ========2.升级管理=================================
	public static byte[] COMMAND_36 = new byte[8];
	/**
	 * Holds the same five bytes as COMMAND_37 but is a separate, non-final array, so changing one
	 * leaves the other as it is.
	 */
	public static byte[] COMMAND_02_CE = new byte[]{(byte) 0xA5, (byte) 0x08, (byte) 0x02, (byte) 0xCE, (byte) 0x61};

	/**
	 * Starts as eight zero bytes. commandBuffer points at this same array, so bytes written
	 * through either name show through both, while assigning a new array to either field splits
	 * them.
	 */
	public static byte[] COMMAND_38 = new byte[8];

	/**
	 * Non-final and six bytes long; its two zero bytes in the middle are shared by every user of
	 * the field, so writing them changes the frame for all senders.
	 */
	public static byte[] COMMAND_39 = new byte[]{(byte) 0xA5, 0x21, 0, 0, (byte) 0xFA, 0x7E};// WIFI系统升级包

	/**
	 * SYNC_REQUEST points at this same array, so bytes written through SYNC_REQUEST change
	 * COMMAND_40 as well.
	 */
	public static byte[] COMMAND_40 = new byte[]{(byte) 0xA5, 0x22, 0, 0, (byte) 0xFA, 0x7D};// WIFI系统升级包

	// ========5.系统诊断================================

	public final static byte[] COMMAND_41 = new byte[]{(byte) 0xA5, (byte) 0x08, 0x20, 0x01, (byte) 0x8C};

	// ========6.用户管理	 =================================
	// ========6.1.用户登录
	public final static byte[] COMMAND_42 = new byte[]{(byte) 0xA5, 8, 5, 1, (byte) 0xA9};// 登录账号

	// ========8.远程搬运	 =================================
	public final static byte[] COMMAND_43 = new byte[]{(byte) 0xA5, (byte) 0x08, (byte) 0x43, (byte) 0x00, (byte) 0xEE};// 前进
	/**
	 * The four frames in this group share their first three bytes and differ only in the last two.
	 */
	public final static byte[] COMMAND_44 = new byte[]{(byte) 0xA5, (byte) 0x08, (byte) 0x43, (byte) 0x01, (byte) 0xEF};// 左转
	public final static byte[] COMMAND_45 = new byte[]{(byte) 0xA5, (byte) 0x08, (byte) 0x43, (byte) 0x02, (byte) 0xEC};// 右转
	public final static byte[] COMMAND_46 = new byte[]{(byte) 0xA5, (byte) 0x08, (byte) 0x43, (byte) 0x03, (byte) 0xED};// 后退

	// ========控制命令=================================
	public final static byte[] cleanCommand = new byte[]{(byte) 0xA5, (byte) 0x08, 0x03, 0x00, (byte) 0xAE};// 开始清扫
	/**
	 * Shares its first three bytes with cleanCommand and homeCommand.
	 */
	public final static byte[] stopCommand = new byte[]{(byte) 0xA5, (byte) 0x08, 0x03, 0x01, (byte) 0xAF};// 停止清扫
	public final static byte[] homeCommand = new byte[]{(byte) 0xA5, (byte) 0x08, 0x03, 0x02, (byte) 0xAC};// 回充
	public final static byte[] fanOffCommand = new byte[]{(byte) 0xA5, (byte) 0x08, 0x04, 0x00, (byte) 0xA9};// 关闭强吸
	public final static byte[] fanOnCommand = new byte[]{(byte) 0xA5, (byte) 0x08, 0x04, 0x01, (byte) 0xA8};// 打开强吸
	public final static byte[] bumpOffCommand = new byte[]{(byte) 0xA5, (byte) 0x08, 0x06, 0x00, (byte) 0xAB};// 关闭防撞
	public final static byte[] bumpOnCommand = new byte[]{(byte) 0xA5, (byte) 0x08, 0x06, 0x01, (byte) 0xAA};// 打开防撞
	public final static byte[] mode1Command = new byte[]{(byte) 0xA5, (byte) 0x08, 0x09, 0x01, (byte) 0xA5};// 清扫模式1
	public final static byte[] mode2Command = new byte[]{(byte) 0xA5, (byte) 0x08, 0x09, 0x02, (byte) 0xA6};// 清扫模式2
	public final static byte[] mode3Command = new byte[]{(byte) 0xA5, (byte) 0x08, 0x09, 0x03, (byte) 0xA7};// 清扫模式3
	public final static byte[] standardMode1Command = new byte[]{(byte) 0xA5, (byte) 0x08, 0x0B, 0x01, (byte) 0xA7};// 清扫标准1
	public final static byte[] standardMode2Command = new byte[]{(byte) 0xA5, (byte) 0x08, 0x0B, 0x02, (byte) 0xA4};// 清扫标准2
	public final static byte[] standardMode3Command = new byte[]{(byte) 0xA5, (byte) 0x08, 0x0B, 0x03, (byte) 0xA5};// 清扫标准3
	/**
	 * Differs from standardMode1Command in its third byte, so the two groups are separate frames
	 * even where their trailing comments read alike.
	 */
	public final static byte[] CLEAN_STANDARD_0 = new byte[]{(byte) 0xA5, (byte) 0x08, 0x0C, 0x00, (byte) 0xA1};// 设置清扫标准1
	public final static byte[] CLEAN_STANDARD_1 = new byte[]{(byte) 0xA5, (byte) 0x08, 0x0C, 0x01, (byte) 0xA0};// 设置清扫标准2
	public final static byte[] CLEAN_STANDARD_2 = new byte[]{(byte) 0xA5, (byte) 0x08, 0x0C, 0x02, (byte) 0xA3};// 设置清扫标准3
	public final static byte[] TIME_SCHEDULE = new byte[]{(byte) 0xA5, (byte) 0x08, 0x0D, 0x00, (byte) 0xA0};// 查询预约清扫
	/**
	 * The three reset frames share their first three bytes and differ in the last two.
	 */
	public final static byte[] RESET_CONSUMABLE = new byte[]{(byte) 0xA5, (byte) 0x08, 0x0E, 0x00, (byte) 0xA3};// 复位HEPA滤网时间
	public final static byte[] SIDE_BRUSH_RESET = new byte[]{(byte) 0xA5, (byte) 0x08, 0x0E, 0x01, (byte) 0xA2};// 复位边刷时间
	public final static byte[] ROLL_BRUSH_RESET = new byte[]{(byte) 0xA5, (byte) 0x08, 0x0E, 0x02, (byte) 0xA1};// 复位滚刷时间
	/**
	 * Four bytes long, one fewer than the control frames above it, so it must be sent with its own
	 * length.
	 */
	public final static byte[] syncCommand = new byte[]{(byte) 0xA5, (byte) 0x08, 0x0F, (byte) 0xA2};// 同步主机信息、预约、耗材和勿扰时间

	/**
	 * Shared 8-byte frame buffer: the sender writes all eight bytes before each send.
	 */
	public static byte[] commandBuffer = COMMAND_38;

	/**
	 * Path sync request: MapManager writes the login id into byte 2 and the check byte into byte 5.
	 */
	public static byte[] SYNC_REQUEST = COMMAND_40;
}
