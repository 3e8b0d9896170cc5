package ex.dev.sdk.ring;

/**
 * Holds one battery reading; fields are protected so subclasses can fill them directly.
 */
public class BatteryInfo {

	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_STANDARD = 1;
	public static final int TYPE_EXTEND = 2;

	public static final int STATUS_UNKNOWN = 0;
	public static final int STATUS_NO_CHARGING = 1;
	public static final int STATUS_CHARGING = 2;
	public static final int STATUS_CHARGED = 3;

    protected int level;
    protected int health;
    protected int status;
    protected int type;
    protected int voltage;
    protected int temperature;

    /**
     * Every field starts at zero, so type and status read as TYPE_UNKNOWN and STATUS_UNKNOWN until
     * a subclass sets them.
     */
    public BatteryInfo() {
    	this.level = 0;
    	this.health = 0;
    	this.status = 0;
    	this.type = 0;
    	this.voltage = 0;
    	this.temperature = 0;
    }

    /**
     * Values are stored exactly as given with no range check, so status and type may hold numbers
     * outside the constants above.
     */
    public BatteryInfo(int level, int health, int status, int type, int voltage, int temperature) {
    	this.level = level;
    	this.health = health;
    	this.status = status;
    	this.type = type;
    	this.voltage = voltage;
    	this.temperature = temperature;
    }

	/**
	 * Returns level battery.
	 *
	 * @return battery level.
	 */
	public int getLevel() {
		return this.level;
	}

	/**
	 * Returns health battery.
	 *
	 * @return battery health.
	 */
	public int getHealth() {
		return this.health;
	}


	/**
	 * Returns status battery.
	 *
	 * @return battery status.
	 */
	public int getStatus() {
		return this.status;
	}


	/**
	 * Returns type battery.
	 *
	 * @return battery type.
	 */
	public int getType() {
		return this.type;
	}

	/**
	 * Returns voltage battery.
	 *
	 * @return battery voltage.
	 */
	public int getVoltage() {
		return this.voltage;
	}

	/**
	 * Returns temperature battery.
	 *
	 * @return battery temperature.
	 */
	public int getTemperature() {
		return this.temperature;
	}
}
