/*
 * Checks the flood-plan list. Once it has loaded, a row for a plan with no document raises a
 * toast, and a row with a document opens the document viewer with that document's address in the
 * fileurl extra.
 */
package net.synero.shzh.fxya;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.synero.shzh.MiscMenu;
import net.synero.shzh.xgzl.XGZLDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class FXYATest {

    @Test
    public void planWithoutDocumentToastsAndDocumentOpens() {
        Host host = MiscMenu.open("防汛信息", "防汛预案");
        assertTrue(host.waitFor(() -> host.dump().contains("乡镇预案(2)"), 6000));
        host.item("lvFile", 1);
        // Row 1 is tapped before row 3; only the latest toast is read, so the message must come
        // from row 3.
        host.item("lvFile", 3);
        assertEquals(Host.app().getString(net.synero.shzh.R.string.fxya_nodoc), ShadowToast.getTextOfLatestToast());
        host.item("lvFile", 2);
        assertTrue(host.waitFor(() -> host.current() instanceof XGZLDetailActivity, 4000));
        assertEquals("http://shzh.example:45043/files/misc/docs/pingqiao_fxya.html",
                host.current().getIntent().getStringExtra("fileurl"));
    }
}
