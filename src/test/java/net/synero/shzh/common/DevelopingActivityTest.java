/*
 * Opens a menu module that has no screen of its own yet and checks that the placeholder screen's
 * message starts with that module's name.
 */
package net.synero.shzh.common;

import static org.junit.Assert.assertEquals;

import net.synero.shzh.CoreMenu;

import org.junit.Test;
import org.junit.runner.RunWith;

import stub.Host;
import stub.ShzhRunner;

@RunWith(ShzhRunner.class)
public class DevelopingActivityTest {

    @Test
    public void showsTheModulesMessage() {
        Host host = CoreMenu.open("系统管理", "预警发布");
        assertEquals("预警发布模块正在开发中，敬请期待", host.text("tvDesc"));
    }
}
