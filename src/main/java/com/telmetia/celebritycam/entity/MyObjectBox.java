/*
 * Builds the ObjectBox model for the three stored entity types and returns a BoxStoreBuilder that
 * carries both the serialized model and the matching EntityInfo instances. getModel describes each
 * entity with its id, properties, types, flags and the one index. builder pairs that byte array
 * with the runtime metadata of AnimojiCategoryEntity_, AnimojiEntity_ and FilterEntity_. The ids
 * written here must equal the ones in those classes, such as property id 5 for bundleName on both
 * sides, or the two descriptions would disagree.
 */
package com.telmetia.celebritycam.entity;

import io.objectbox.BoxStoreBuilder;
import io.objectbox.ModelBuilder;
import io.objectbox.model.PropertyFlags;
import io.objectbox.model.PropertyType;

public class MyObjectBox {
    public MyObjectBox() {
    }

    public static BoxStoreBuilder builder() {
        // Callers configure and build the returned builder; no store is opened here.
        BoxStoreBuilder builder = new BoxStoreBuilder(getModel());
        builder.entity(AnimojiCategoryEntity_.__INSTANCE);
        builder.entity(AnimojiEntity_.__INSTANCE);
        builder.entity(FilterEntity_.__INSTANCE);
        return builder;
    }

    private static byte[] getModel() {
        ModelBuilder modelBuilder = new ModelBuilder();
        // The last ids record the highest entity, index and relation ids in use. Entity 3 is
        // AnimojiCategoryEntity, index 1 is the hash index on bundleName, and 0 means no relations
        // exist.
        modelBuilder.lastEntityId(3, 4373033446203475130L);
        modelBuilder.lastIndexId(1, 1066279410086999700L);
        modelBuilder.lastRelationId(0, 0L);
        ModelBuilder.EntityBuilder entityBuilder = modelBuilder.entity("AnimojiCategoryEntity");
        // Each id call pairs the small model id with a long uid. lastPropertyId repeats the
        // highest property id of the entity, which is 9 here.
        entityBuilder.id(3, 4373033446203475130L).lastPropertyId(9, 6737799977418376934L);
        entityBuilder.property("id", PropertyType.Long).id(1, 1524397746285394289L).flags(PropertyFlags.ID | PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("categoryId", PropertyType.String).id(2, 4818508898220759383L);
        entityBuilder.property("categoryName", PropertyType.String).id(3, 4738060008146336053L);
        entityBuilder.property("displayName", PropertyType.String).id(4, 7190064033216562448L);
        entityBuilder.property("iconNormalUrl", PropertyType.String).id(5, 3118195766968124792L);
        entityBuilder.property("iconPressUrl", PropertyType.String).id(6, 7113631395319054526L);
        // NOT_NULL marks properties backed by primitive fields. The id uses NON_PRIMITIVE_TYPE
        // because it is a boxed Long.
        entityBuilder.property("order", PropertyType.Int).id(7, 1844968951839566993L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("localNormalPath", PropertyType.String).id(8, 7927680868490461043L);
        entityBuilder.property("localPressedPath", PropertyType.String).id(9, 6737799977418376934L);
        entityBuilder.entityDone();
        entityBuilder = modelBuilder.entity("AnimojiEntity");
        // The property ids of this entity are not contiguous: 2 and 7 do not appear, and the
        // highest is 17, which lastPropertyId records.
        entityBuilder.id(1, 5187704039555602006L).lastPropertyId(17, 1393847355239368183L);
        entityBuilder.property("id", PropertyType.Long).id(1, 1583095297137828029L).flags(PropertyFlags.ID | PropertyFlags.NON_PRIMITIVE_TYPE);
        // This is the only index in the model, a hash index on bundleName, and its index id 1
        // matches lastIndexId.
        entityBuilder.property("bundleName", PropertyType.String).id(5, 3542874459131029938L).flags(PropertyFlags.INDEX_HASH).indexId(1, 1066279410086999700L);
        entityBuilder.property("categoryId", PropertyType.String).id(14, 5759282707482502352L);
        entityBuilder.property("icon", PropertyType.String).id(3, 7160619494930194931L);
        entityBuilder.property("bundleURL", PropertyType.String).id(6, 2363364064308166415L);
        entityBuilder.property("localBundlePath", PropertyType.String).id(4, 2652840985535929931L);
        entityBuilder.property("jsonPath", PropertyType.String).id(12, 1874806835907395088L);
        entityBuilder.property("lockType", PropertyType.Int).id(15, 245823270617512072L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("createdAt", PropertyType.Long).id(8, 2080130042367691834L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("updatedAt", PropertyType.Long).id(9, 3678006660002666609L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("isVisible", PropertyType.Bool).id(10, 164890870715748660L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("sort", PropertyType.Int).id(11, 5038907296009465734L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("multiFace", PropertyType.Bool).id(13, 3538165140782151663L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("hasBeauty", PropertyType.Bool).id(16, 3789196721220637565L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("type", PropertyType.Int).id(17, 1393847355239368183L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();
        entityBuilder = modelBuilder.entity("FilterEntity");
        // FilterEntity properties use ids 1 to 5 in declaration order, so lastPropertyId is 5.
        entityBuilder.id(2, 7460619609724023115L).lastPropertyId(5, 4973831543986098725L);
        entityBuilder.property("id", PropertyType.Long).id(1, 7479611671522359056L).flags(PropertyFlags.ID | PropertyFlags.NON_PRIMITIVE_TYPE);
        entityBuilder.property("name", PropertyType.String).id(2, 8790364241135404645L);
        entityBuilder.property("resourceId", PropertyType.Int).id(3, 7942881063558177446L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("style", PropertyType.Int).id(4, 3514066284189102134L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.property("isVip", PropertyType.Bool).id(5, 4973831543986098725L).flags(PropertyFlags.NOT_NULL);
        entityBuilder.entityDone();
        // These bytes are what builder passes to the BoxStoreBuilder constructor.
        return modelBuilder.build();
    }
}
