/*
 * Collects the two font attribute ids into one array, in a fixed order.
 */
package brinotix.com.cast;

import com.vicastnes.R;

public final class ResourceIds {
	public static final int[] fontAttrs = {
		R.attr.fontAsset,
		R.attr.fontAssetIcon
	};
}
