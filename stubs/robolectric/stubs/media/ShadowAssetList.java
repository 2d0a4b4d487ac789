// Stand-in for a part of Robolectric (the app's host here): its AssetManager.list on the app's
// resource package names every file below the folder ("basic/recipe.json"), where Android names
// the folder's own entries ("basic"). This shadow keeps Robolectric's and gives Android's answer.
// Registered in src/test/resources/robolectric.properties.
package stubs.media;

import android.content.res.AssetManager;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager10;
import org.robolectric.shadows.ShadowArscAssetManager14;

@Implements(AssetManager.class)
public class ShadowAssetList extends ShadowArscAssetManager14 {
    @Implementation
    protected static String[] nativeList(long ptr, String path) throws IOException {
        String[] all = ShadowArscAssetManager10.nativeList(ptr, path);
        if (all == null) return null;
        Set<String> own = new LinkedHashSet<>();
        for (String name : all) own.add(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
        return own.toArray(new String[0]);
    }
}
