/*
 * Brings a stored Realm schema up to the current layout one version at a time. Each block handles
 * one starting version, makes its changes, and then bumps oldVersion so the next block runs in the
 * same call. A store at version 0 therefore passes through every later step in order. The steps
 * add the scoreboard classes, then the tracking classes, then a prompt flag, and finally change
 * PageView.contentId from a long to a String.
 */
package com.alravik.android.news.usertracking;

import com.alravik.android.news.scoreboard.models.EventRealmObject;
import com.alravik.android.news.scoreboard.models.ScoreboardConfigsRealmObject;
import com.alravik.android.news.scoreboard.models.UrlRealmObject;
import com.alravik.android.news.tracking.models.PageView;
import com.alravik.android.news.tracking.models.PerSessionTracking;
import com.alravik.android.news.tracking.models.Session;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class MyMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        RealmSchema schema = realm.getSchema();

        if (oldVersion == 0) {
            schema.create(UrlRealmObject.class.getSimpleName())
                    .addField("url", String.class);

            // UrlRealmObject is created first because schema.get just below must find it to type
            // the urlList field.
            schema.create(ScoreboardConfigsRealmObject.class.getSimpleName())
                    .addField("currentIndex", int.class)
                    .addRealmListField("urlList", schema.get(UrlRealmObject.class.getSimpleName()));

            schema.create(EventRealmObject.class.getSimpleName())
                    .addField("league", String.class)
                    .addField("eventKey", String.class)
                    .addField("updateText", String.class)
                    .addField("awayLogo", String.class)
                    .addField("homeLogo", String.class)
                    .addField("awayScore", String.class)
                    .addField("homeScore", String.class)
                    .addField("awayName", String.class)
                    .addField("homeName", String.class)
                    .addField("eventLink", String.class)
                    .addField("status", String.class)
                    .addField("finished", boolean.class);

            // Incrementing here lets the version 1 block run in the same call, so an old store
            // gets every remaining step.
            oldVersion++;
        }

        if (oldVersion == 1) {
            schema.create(Session.class.getSimpleName())
                    .addField("id", long.class)
                    .addField("start", long.class)
                    .addField("end", long.class);

            // FieldAttribute.REQUIRED makes the String id and the boxed Boolean consumed
            // non-nullable, while the other String fields stay nullable.
            schema.create(PageView.class.getSimpleName())
                    .addField("id", String.class, FieldAttribute.REQUIRED)
                    .addField("name", String.class)
                    .addField("time", long.class)
                    .addField("session", long.class)
                    .addField("contentId", long.class)
                    .addField("primaryTagId", String.class)
                    .addField("primaryTagName", String.class)
                    .addField("section", String.class)
                    .addField("subsection", String.class)
                    .addField("topic", String.class)
                    .addField("subtopic", String.class)
                    .addField("contentType", String.class)
                    .addField("originatingSection", String.class)
                    .addField("consumed", Boolean.class, FieldAttribute.REQUIRED);

            schema.create(PerSessionTracking.class.getSimpleName())
                    .addField("session", long.class)
                    .addField("swipeCount", long.class)
                    .addField("time", long.class);


            oldVersion++;
        }

        if (oldVersion == 2) {
            // This relies on PerSessionTracking existing, either from the version 1 step above or
            // from an earlier migration.
            schema.get(PerSessionTracking.class.getSimpleName())
                    .addField("followTopicPromptDisplayed", boolean.class);

            oldVersion++;
        }

        // This is the last step, so oldVersion is not incremented after it.
        if (oldVersion == 3) {

            /*
                Add Temporary field to store the content Id as a String: Field "stringId"
             */
            schema.get(PageView.class.getSimpleName())
                    .addField("stringId", String.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            // A stored 0 becomes an empty string, and any other value becomes its
                            // decimal text, so 12345 becomes "12345". The order of steps matters:
                            // copy into stringId, drop contentId, then rename stringId. The field
                            // keeps its name but changes type, and the rename only works once the
                            // old contentId column is gone.
                            long intId = obj.getLong("contentId");
                            //  Save content ID to String Id temp variable
                            if (intId == 0)
                                obj.set("stringId", "");
                            else
                                obj.set("stringId", String.valueOf(intId));
                        }
                    })
                    //  Remove Int contentId column
                    .removeField("contentId")
                    //  Rename stringId field to contentId
                    .renameField("stringId", "contentId");
        }
    }


    @Override
    public boolean equals(Object o) {
        // Every instance is equal to every other, so configurations built with separate
        // MyMigration objects compare as equal.
        return (o instanceof MyMigration);
    }

    @Override
    public int hashCode() {
        // The hash is a fixed constant, which keeps it consistent with equals.
        return 123456;
    }

}
