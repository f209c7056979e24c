/*
 * Resolves resource ids by type and name at runtime instead of through generated R constants.
 */
package org.dalsabex.player.util;

import android.content.Context;

// 运行时按类型和名称查资源id
public class FakeR {
    private Context context;

    public FakeR(Context context) {
        this.context = context;
    }

    public int getId(String type, String name) {
        // getIdentifier returns 0 when no resource matches.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
