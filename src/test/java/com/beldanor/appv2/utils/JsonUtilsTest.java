/*
 * Checks JsonUtils.jsonToBean from both sides: text that is not a JSON object gives null, and a
 * JSON object or array fills Member and DealOfferData beans.
 */
package com.beldanor.appv2.utils;

import com.beldanor.appv2.model.Member;
import com.beldanor.appv2.model.DealOfferData;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void whatDoesNotParseGivesNull() {
        assertNull(JsonUtils.jsonToBean("", Member.class));
        assertNull(JsonUtils.jsonToBean("<html>", Member.class));
        assertNull(JsonUtils.jsonToBean("[1]", Member.class));
    }

    @Test
    public void keysMapThroughSettersAndConstructorOnlyModels() throws Exception {
        // The id is a number too large for an int, yet getId returns its plain digits, and the
        // unknown key does not stop the mapping.
        assertEquals("13800000001", JsonUtils.jsonToBean("{\"id\":13800000001,\"unknown\":1}", Member.class).getId());
        List<DealOfferData> list = JsonUtils.jsonToBean(new JSONArray("[{\"month\":\"2026-11\",\"dealQty\":3}]"), DealOfferData.class);
        assertEquals(3, list.get(0).getDealQty());
        // Inserting into the returned list shows that it can be changed; an unmodifiable list
        // would throw here.
        list.add(0, null);
    }
}
