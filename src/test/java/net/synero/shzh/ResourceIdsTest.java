/*
 * Checks that every public field of DrawableIds holds the same int as the R.drawable field of the
 * same name, and that there are exactly 376 such fields, so an id read from DrawableIds by name is
 * the generated one.
 */
package net.synero.shzh;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

public class ResourceIdsTest {

    /** ShzhCommon.getStaticIntField reads drawable ids from DrawableIds: they must be R's. */
    @Test
    public void everyDrawableIdEqualsTheGeneratedOne() throws Exception {
        Field[] fields = DrawableIds.class.getFields();
        assertEquals(376, fields.length);
        for (Field f : fields) {
            assertEquals(f.getName(), R.drawable.class.getField(f.getName()).getInt(null), f.getInt(null));
        }
    }
}
