/*
 * Stand-in for the BGA QR code library's ScanResult (cn.bingoogolapple.qrcode, not served): the
 * text of a decoded code, in the field `result` (CofficeQRCodeView reads it by reflection).
 */
package cn.bingoogolapple.qrcode.core;

public class ScanResult {
    String result;

    public ScanResult(String result) {
        this.result = result;
    }
}
