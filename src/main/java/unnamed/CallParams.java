package unnamed;

/**
 * One server form or fill list: its key, its title and its options.
 */
public final class CallParams {
    public String key;
    public String title;
    /**
     * Inputs and note text may be mixed here. FillOption.kind tells them apart.
     */
    public FillOption[] options;
}
