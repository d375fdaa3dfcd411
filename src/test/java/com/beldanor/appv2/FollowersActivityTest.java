/*
 * Follows a signed-in member from UserActivity to FollowersActivity, which is built from the exact
 * Intent the followers button starts. The test checks the follows tab's row and that tapping it
 * opens the followed member's page. It also checks that the row's delete button unfollows in both
 * the list and the backend, and that the followers tab has no delete button. find walks a view
 * tree looking for a TextView with the given text, which is how the slide buttons are located.
 */
package com.beldanor.appv2;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.beldanor.appv2.model.Member;
import com.beldanor.appv2.utils.MemberUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class FollowersActivityTest extends BackendTest {

    /** The row's own view and the slide buttons beneath it, as the list builds them. */
    private static View row(ListView list, int position) {
        // Built through the adapter with no recycled view, so the returned tree includes the slide
        // buttons whether or not the row is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** The view in the tree whose text is the given one. */
    private static TextView find(View v, String text) {
        // Each node is checked before its children, so the first match in depth-first order wins;
        // null means no view in the tree has exactly that text.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = find(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listsFollowsAndFollowersOpensAMemberAndUnfollows() throws Exception {
        MemberUtils.login("zhangsan", "123456", null);
        waitFor(() -> MemberUtils.getInstance().getCurrentMember() != null);
        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        user.findViewById(R.id.btnFollowers).performClick();
        // Starting from the Intent the user page sent keeps whatever extras it put on it.
        FollowersActivity act = Robolectric.buildActivity(FollowersActivity.class, shadowOf(user).getNextStartedActivity()).setup().get();

        ListView follows = (ListView) act.findViewById(R.id.followList);
        waitFor(() -> follows.getAdapter().getCount() == 1);
        View lisi = row(follows, 0);
        assertEquals("李四", ((TextView) lisi.findViewById(R.id.txtNickname)).getText().toString());

        // Tapping the row opens the followed member's UserActivity, with a Member extra whose id
        // is lisi.
        follows.performItemClick(lisi, 0, 0);
        Intent page = shadowOf(act).getNextStartedActivity();
        assertEquals(UserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("lisi", ((Member) page.getSerializableExtra("member")).getId());

        // The delete button is found by its text in the row the adapter built.
        find(lisi, "删除").performClick();
        waitFor(() -> follows.getAdapter().getCount() == 0);
        assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
        // No follows row with memberId zhangsan is left in the backend.
        assertNull(server.data.find("follows", "memberId", "zhangsan"));

        // 关注我的: 李四 still follows him; that list has no delete button.
        act.findViewById(R.id.tabFollowMe).performClick();
        // Runs the main looper's pending work so the tab switch is done before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView followers = (ListView) act.findViewById(R.id.followList);
        waitFor(() -> followers.getAdapter().getCount() == 1);
        View follower = row(followers, 0);
        assertEquals("李四", ((TextView) follower.findViewById(R.id.txtNickname)).getText().toString());
        // The follower row has no view with the delete text.
        assertNull(find(follower, "删除"));
    }
}
