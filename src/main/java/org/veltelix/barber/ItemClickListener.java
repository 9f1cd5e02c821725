/*
 * Callback that receives the clicked view, its position and whether the click was long.
 */
package org.veltelix.barber;

import android.view.View;

public interface ItemClickListener {
    void onClick(View view, int position, boolean isLongClick);
}
