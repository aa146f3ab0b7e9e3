package com.telmetia.celebritycam.entity;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;

/**
 * Declares the stored schema. Ids, uids and type codes must agree with the matching _ classes.
 */
public class MyObjectBox {
    public MyObjectBox() {
    }

    /**
     * Each entity needs both an entry in getModel and an entity(...) call here.
     */
    public static BoxStoreBuilder builder() {
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(AnimojiCategoryEntity_.__INSTANCE);
        builder.entity(AnimojiEntity_.__INSTANCE);
        builder.entity(FilterEntity_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // Repeats the id and uid of AnimojiCategoryEntity, the highest entity id (3), so a new
        // entity takes id 4.
        modelBuilder.lastEntityId(3, 4373033446203475130L);
        // Repeats the indexId of bundleName, the only indexed property.
        modelBuilder.lastIndexId(1, 1066279410086999700L);
        // Zeros because no relations are declared.
        modelBuilder.lastRelationId(0, 0L);
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("AnimojiCategoryEntity");
        entityBuilder.id(3, 4373033446203475130L).lastPropertyId(9, 6737799977418376934L);
        // Type codes and flags must match the Java types in the _ classes. Every id property uses
        // the same settings.
        entityBuilder.property("id", 6).id(1, 1524397746285394289L).flags(3);
        entityBuilder.property("categoryId", 9).id(2, 4818508898220759383L);
        entityBuilder.property("categoryName", 9).id(3, 4738060008146336053L);
        entityBuilder.property("displayName", 9).id(4, 7190064033216562448L);
        entityBuilder.property("iconNormalUrl", 9).id(5, 3118195766968124792L);
        entityBuilder.property("iconPressUrl", 9).id(6, 7113631395319054526L);
        entityBuilder.property("order", 5).id(7, 1844968951839566993L).flags(4);
        entityBuilder.property("localNormalPath", 9).id(8, 7927680868490461043L);
        entityBuilder.property("localPressedPath", 9).id(9, 6737799977418376934L);
        entityBuilder.entityDone();
        entityBuilder = modelBuilder.entity("AnimojiEntity");
        // lastPropertyId repeats the uid of type, id 17. Ids 2 and 7 are unused, and new
        // properties start at 18.
        entityBuilder.id(1, 5187704039555602006L).lastPropertyId(17, 1393847355239368183L);
        entityBuilder.property("id", 6).id(1, 1583095297137828029L).flags(3);
        entityBuilder.property("bundleName", 9).id(5, 3542874459131029938L).flags(2048).indexId(1, 1066279410086999700L);
        entityBuilder.property("categoryId", 9).id(14, 5759282707482502352L);
        entityBuilder.property("icon", 9).id(3, 7160619494930194931L);
        entityBuilder.property("bundleURL", 9).id(6, 2363364064308166415L);
        entityBuilder.property("localBundlePath", 9).id(4, 2652840985535929931L);
        entityBuilder.property("jsonPath", 9).id(12, 1874806835907395088L);
        entityBuilder.property("lockType", 5).id(15, 245823270617512072L).flags(4);
        entityBuilder.property("createdAt", 6).id(8, 2080130042367691834L).flags(4);
        entityBuilder.property("updatedAt", 6).id(9, 3678006660002666609L).flags(4);
        entityBuilder.property("isVisible", 1).id(10, 164890870715748660L).flags(4);
        entityBuilder.property("sort", 5).id(11, 5038907296009465734L).flags(4);
        entityBuilder.property("multiFace", 1).id(13, 3538165140782151663L).flags(4);
        entityBuilder.property("hasBeauty", 1).id(16, 3789196721220637565L).flags(4);
        entityBuilder.property("type", 5).id(17, 1393847355239368183L).flags(4);
        entityBuilder.entityDone();
        entityBuilder = modelBuilder.entity("FilterEntity");
        entityBuilder.id(2, 7460619609724023115L).lastPropertyId(5, 4973831543986098725L);
        entityBuilder.property("id", 6).id(1, 7479611671522359056L).flags(3);
        entityBuilder.property("name", 9).id(2, 8790364241135404645L);
        entityBuilder.property("resourceId", 5).id(3, 7942881063558177446L).flags(4);
        entityBuilder.property("style", 5).id(4, 3514066284189102134L).flags(4);
        entityBuilder.property("isVip", 1).id(5, 4973831543986098725L).flags(4);
        entityBuilder.entityDone();
        return modelBuilder.build();
    }
}
