/*
 * Registers the app module's binding mapper with the merged mapper, so layout lookups reach it.
 */
package androidx.databinding;

/** Normally generated in the app: DataBindingUtil does `new androidx.databinding.DataBinderMapperImpl()`. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.alravik.android.news.DataBinderMapperImpl());
  }
}
