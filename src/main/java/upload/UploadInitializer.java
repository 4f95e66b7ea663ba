package upload;

/** Sets up uploads at start; the library's caller hands it in. */
public interface UploadInitializer {
}
