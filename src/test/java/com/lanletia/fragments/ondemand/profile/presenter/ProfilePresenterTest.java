/*
 * Drives ProfilePresenter against the Backend rule's data as user m1002. Each presenter call
 * answers through a listener whose success and failure callbacks both write the shared result
 * field. A test starts a call, waits with Await.until for result to become non-null, then casts
 * it. A String means a failure message, or the word created after a successful creation; a list or
 * ProfileBody means success. result has to be reset to null between two calls in one test, or the
 * second wait would pass at once.
 */
package com.lanletia.fragments.ondemand.profile.presenter;

import static org.junit.Assert.assertEquals;

import com.lanletia.models.OnDemandJobCategory;
import com.lanletia.testing.Await;
import com.lanletia.testing.Backend;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfilePresenterTest {
    @Rule
    public final Backend backend = new Backend();

    /**
     * Latest callback outcome, polled by Await.until; JUnit 4 makes a new test instance per test,
     * so it starts null in each.
     */
    private Object result;

    @Before
    public void signIn() {
        // Runs before each test so that every presenter call below is made as the signed-in user
        // m1002.
        backend.signIn("m1002");
    }

    @Test
    public void createdProfileIsReadBack() {
        ProfileBody body = new ProfileBody();
        body.setEmail("sam.lee@example.com");
        body.setFirstName("Sam");
        new ProfilePresenter().createProfile(body, new ProfilePresenter.OnCreateProfileListener() {
            @Override
            public void onSuccessCreateProfile(String msg) {
                // Success stores a fixed word rather than msg so the assertion compares against a
                // known value, while a failure stores its message, which then appears in the
                // assertEquals failure text.
                result = "created";
            }

            @Override
            public void onFailedCreateProfile(String msg) {
                result = msg;
            }
        });
        Await.until(() -> result != null);
        assertEquals("created", result);

        // Clearing result is what makes the next wait block until getProfile answers; without it
        // the wait would pass at once on the earlier value.
        result = null;
        new ProfilePresenter().getProfile(new ProfilePresenter.OnGetProfileListener() {
            @Override
            public void onSuccessGetProfile(ProfileBody profile) {
                result = profile;
            }

            @Override
            public void onFailedGetProfile(String msg) {
                result = msg;
            }
        });
        Await.until(() -> result != null);
        // The cast only works on success; after a failure result holds a String and this throws
        // ClassCastException, which fails the test.
        assertEquals("Sam", ((ProfileBody) result).getFirstName());
    }

    /**
     * Shared by both category tests; leaves either the success list or the failure message in
     * result.
     */
    private void loadCategories() {
        new ProfilePresenter().getJobCategoryList(new ProfilePresenter.OnGetJobCategoryListListener() {
            @Override
            public void onSuccessGetJobCategory(List<OnDemandJobCategory> categories) {
                result = categories;
            }

            @Override
            public void onFailedGetJobCategory(String msg) {
                result = msg;
            }
        });
        Await.until(() -> result != null);
    }

    @Test
    public void categoriesWithoutSubCategoriesAreLeftOut() {
        loadCategories();

        List<?> categories = (List<?>) result;
        // Of the categories in the backend data, only one is expected to come through, and it is
        // Healthcare.
        assertEquals(1, categories.size());
        assertEquals("Healthcare", ((OnDemandJobCategory) categories.get(0)).getName());
    }

    @Test
    public void successWithoutACategoryListGivesNoCategories() {
        // With the categories entry gone, success must still be reported, with an empty list,
        // which equals a new ArrayList under List.equals.
        backend.server.db.remove("ondemand_categories");
        loadCategories();

        assertEquals(new ArrayList<>(), result);
    }

    @Test
    public void requirementsAreGroupedByTypeWithoutCompanylessOnes() {
        new ProfilePresenter().getJobRequirements(new ProfilePresenter.OnGetJobRequirementsListener() {
            @Override
            public void onSuccessGetJobRequirements(List<JobRequirement> requirements) {
                result = requirements;
            }

            @Override
            public void onFailedGetJobRequirements(String msg) {
                result = msg;
            }
        });
        Await.until(() -> result != null);

        // Each group becomes its name plus its requirement count, for example Certificates 2.
        List<String> groups = new ArrayList<>();
        for (Object o : (List<?>) result) {
            JobRequirement group = (JobRequirement) o;
            groups.add(group.getName() + " " + group.getRequirements().size());
        }
        // A null comparator sorts by natural String order, so the check does not depend on the
        // order the groups arrive in.
        groups.sort(null);
        assertEquals("[Certificates 2, Equipment 1]", groups.toString());
    }
}
