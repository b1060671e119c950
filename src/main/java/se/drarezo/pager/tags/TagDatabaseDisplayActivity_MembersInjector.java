/*
 * Supplies TagDatabaseDisplayActivity's single @Inject field. injectMembers gets a TagDatabase
 * from the stored provider and assigns it through injectTagDatabase, which can also be called
 * without an injector instance.
 */
package se.drarezo.pager.tags;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class TagDatabaseDisplayActivity_MembersInjector implements MembersInjector<TagDatabaseDisplayActivity> {
  private final Provider<TagDatabase> tagDatabaseProvider;

  public TagDatabaseDisplayActivity_MembersInjector(Provider<TagDatabase> tagDatabaseProvider) {
    this.tagDatabaseProvider = tagDatabaseProvider;
  }

  public static MembersInjector<TagDatabaseDisplayActivity> create(
      Provider<TagDatabase> tagDatabaseProvider) {
    return new TagDatabaseDisplayActivity_MembersInjector(tagDatabaseProvider);
  }

  @Override
  public void injectMembers(TagDatabaseDisplayActivity instance) {
    // Runs inside the activity's onCreate through the application component, so tagDatabase is set
    // before getAll is called.
    injectTagDatabase(instance, tagDatabaseProvider.get());
  }

  public static void injectTagDatabase(TagDatabaseDisplayActivity instance,
      TagDatabase tagDatabase) {
    instance.tagDatabase = tagDatabase;
  }
}
