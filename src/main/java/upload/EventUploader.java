package upload;

/** Uploads stored events; the library's caller hands it in. */
public interface EventUploader {
}
