package brinotix.com.cast;

public final class ResourceIds {
	/**
	 * final fixes only the reference, so elements can still be reassigned.
	 */
	public static final int[] iconIds = {
		2130903351,
		2130903690
	};
}
