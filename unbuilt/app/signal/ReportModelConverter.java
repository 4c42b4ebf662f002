/*
 * Generic conversion from a value of type T into a ReportModel subtype M.
 */
package app.signal;

public interface ReportModelConverter<T, M extends ReportModel> {

    M convert(T value);
}
