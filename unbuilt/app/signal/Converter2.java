package app.signal;

/**
 * Maps a source value of type T to a ReportModel subtype M.
 */
public interface Converter2<T, M extends ReportModel> {

    M convert(T value);
}
