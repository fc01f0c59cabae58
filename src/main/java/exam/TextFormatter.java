/*
 * Rewrites image paths in src="..." attributes so they sit under a product root, or become the
 * encoded result of loading the file when the path starts with "/data/user/0".
 */
package exam;

import app.calc.FileUtil;
import app.db.ops.DialogHelper;
import app.math.TextReplacer;
import util.CommonUtils;

public final class TextFormatter extends TextReplacer {
    public final boolean absoluteOnly;
    public final String basePath;

    public TextFormatter(String productRoot) {
        // Lookbehind and lookahead leave src=" and the closing quote outside the match, so group 1
        // holds only the path.
        super("(?<=src\\=\")([\\w/\\\\\\s]+\\.\\w+)(?=\")");
        this.basePath = productRoot;
        this.absoluteOnly = false;
    }

    @Override
    public final String getReplacement() {
        String image = group(1).replace("\\", "/");
        String fullPath = CommonUtils.joinPath(this.basePath, image);
        if (!this.absoluteOnly && !fullPath.startsWith("/data/user/0")) {
            return fullPath;
        }
        String result = "";
        try {
            // Any failure while loading or encoding yields an empty string.
            result = DialogHelper.encodeBase64(FileUtil.loadBitmap(fullPath));
        } catch (Exception e) {
        }
        return result;
    }
}
