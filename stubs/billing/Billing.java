package billing;

/**
 * Stand-in for the phone's billing service, which cannot be had here. It answers unpaid; only a
 * test's own call to setPaid changes that.
 */
public final class Billing
{
	private static boolean paid;

	private Billing()
	{
	}

	public static boolean isPaid()
	{
		return paid;
	}

	/**
	 * For tests only: the game never calls this.
	 */
	public static void setPaid(boolean value)
	{
		paid = value;
	}
}
