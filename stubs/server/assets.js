// Stands in for the delivery site's static content: the images its API replies name (small PNGs
// made here, one colour per name) and the How it works / Terms and conditions / Privacy pages
// that the app opens in a WebView.
'use strict';

const zlib = require('zlib');

const CRC_TABLE = Array.from({length: 256}, (_, n) => {
    let c = n;
    for (let k = 0; k < 8; k++) c = c & 1 ? 0xedb88320 ^ (c >>> 1) : c >>> 1;
    return c >>> 0;
});

function crc32(buf) {
    let c = 0xffffffff;
    for (const b of buf) c = CRC_TABLE[(c ^ b) & 0xff] ^ (c >>> 8);
    return (c ^ 0xffffffff) >>> 0;
}

function chunk(type, data) {
    const len = Buffer.alloc(4), crc = Buffer.alloc(4);
    len.writeUInt32BE(data.length);
    crc.writeUInt32BE(crc32(Buffer.concat([Buffer.from(type), data])));
    return Buffer.concat([len, Buffer.from(type), data, crc]);
}

/** A 64x64 RGB PNG: a colour picked from the name, with a white frame. */
function png(name) {
    let h = 0;
    for (const ch of name) h = (h * 31 + ch.charCodeAt(0)) >>> 0;
    const colour = [60 + h % 160, 60 + (h >> 8) % 160, 60 + (h >> 16) % 160];
    const size = 64, rows = [];
    for (let y = 0; y < size; y++) {
        const row = Buffer.alloc(1 + size * 3);
        for (let x = 0; x < size; x++) {
            const frame = x < 4 || y < 4 || x >= size - 4 || y >= size - 4;
            row.set(frame ? [255, 255, 255] : colour, 1 + x * 3);
        }
        rows.push(row);
    }
    const header = Buffer.alloc(13);
    header.writeUInt32BE(size, 0);
    header.writeUInt32BE(size, 4);
    header.set([8, 2, 0, 0, 0], 8);
    return Buffer.concat([Buffer.from([137, 80, 78, 71, 13, 10, 26, 10]), chunk('IHDR', header),
        chunk('IDAT', zlib.deflateSync(Buffer.concat(rows))), chunk('IEND', Buffer.alloc(0))]);
}

const PAGES = {
    'how-it-work': ['How it works', [
        'Pick a shop by category, fill your cart and check out, or describe anything you want bought or delivered.',
        'Choose a delivery address and a saved card, then order now or schedule the order for later.',
        'A driver accepts the order, picks it up and brings it to you. Follow the driver live under My Orders.',
        'For bought items the driver sends the receipt amount for you to confirm before delivery.']],
    'terms-and-condition': ['Terms and conditions', [
        'Orders are placed with a saved card and charged when they are delivered.',
        'An order can be cancelled until it is delivered. Scheduled orders are placed at the chosen time.',
        'Prices of items bought on your behalf are confirmed by you before delivery.',
        'Delivery is offered only in the service areas listed in the app.']],
    'privacy': ['Privacy policy', [
        'We keep your phone number, name, email, photo, saved addresses and order history to run the service.',
        'Your location is used to find nearby shops and to deliver your orders.',
        'Card details are kept by the payment provider; we keep only the card brand, last four digits and expiry.',
        'Drivers see only what they need to deliver an order.']]
};

/** The HTML of a site page, or null for an unknown page. */
function page(name) {
    const p = PAGES[name];
    if (!p) return null;
    return '<!DOCTYPE html><html><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">' +
        '<title>' + p[0] + '</title></head><body><h1>' + p[0] + '</h1>' +
        p[1].map(t => '<p>' + t + '</p>').join('') + '</body></html>';
}

module.exports = {png, page};
