/*
 * Checks what the application's onCreate sets up: a photo id in SharedUtils, the PathConfig
 * folders, and the removal of expired orders. The order is stored before onCreate is called a
 * second time, so that the second call acts like the next start.
 */
package cc.idphoto.ai.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telririx.lib.utils.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import app.database.IdphotoOrder;
import cc.idphoto.ai.app.dao.IdphotoDatabaseManager;
import config.PathConfig;

@RunWith(RobolectricTestRunner.class)
public class BrainIdphotoApplicationTest {

    @Test
    public void startSetsThePhotoIdAndFoldersAndDropsExpiredOrders() {
        BrainIdphotoApplication app = (BrainIdphotoApplication) RuntimeEnvironment.getApplication();
        String photoId = SharedUtils.getPhotoID(app);
        // T followed by 31 lowercase hex digits. The message shows the actual id on failure.
        assertTrue(photoId, photoId.matches("T[0-9a-f]{31}"));
        assertEquals(app.getFilesDir() + "/order/photo/", PathConfig.orderPhoto);
        assertTrue(new File(PathConfig.orderPhoto).isDirectory());

        IdphotoDatabaseManager db = IdphotoDatabaseManager.getInstance(app);
        db.initOrderDao();
        IdphotoOrder expired = new IdphotoOrder();
        expired.setPayTime(1L); // the column "cloudUpdateTime"
        db.idphotoOrderDao.insert(expired);
        // The same photo id must survive, showing that a second start reuses the stored id.
        app.onCreate(); // the next start
        assertTrue(db.getAllOrders().isEmpty());
        assertEquals(photoId, SharedUtils.getPhotoID(app));
    }
}
