// Stand-in for barcodescanner-zbar's Result (the served one needs Android-only native code): a decoded code's text.
package me.dm7.barcodescanner.zbar;

public class Result {
    private String contents;

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }
}
