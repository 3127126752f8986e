/*
 * Registers the app package's generated mapper at construction, so the merged lookup can resolve
 * that package's layouts to their binding classes.
 */
package android.databinding;

/**
 * The app's merged mapper: DataBindingUtil finds every binding through it.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.melrobex.sencorhealth.DataBinderMapperImpl());
  }
}
