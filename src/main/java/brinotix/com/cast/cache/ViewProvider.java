/*
 * Single-method contract for handing out an Android View.
 */
package brinotix.com.cast.cache;

import android.view.View;

public interface ViewProvider {

    View getView();
}
