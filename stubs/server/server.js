// Stands in for every server the delivery app calls, on one local port: the backend REST API
// (/api/web/index.php/...), the socket.io tracking relay (/socket.io/), the Google web services
// (/maps/api/...), the site pages (/site/...) and the images its replies name, plus /control
// calls that play the vendor and driver apps. Start: node stubs/server/server.js (PORT, default 8090).
'use strict';

const http = require('http');
const querystring = require('querystring');
const busboy = require('busboy');
const socketio = require('socket.io');
const backend = require('./backend');
const google = require('./google');
const assets = require('./assets');
const seed = require('./seed.json');

const PORT = Number(process.env.PORT) || 8090;
const API_PREFIX = '/api/web/index.php/';
// Set by POST /control/outage: the next API call gets a proxy's HTML error page, as when the backend is down.
let outage = false;

function send(res, code, body, type) {
    const data = Buffer.isBuffer(body) ? body : Buffer.from(typeof body === 'string' ? body : JSON.stringify(body));
    res.writeHead(code, {'Content-Type': type || 'application/json; charset=utf-8', 'Content-Length': data.length});
    res.end(data);
}

/** Reads a JSON, form or multipart body into {body, files}; files hold {filename, mimeType, data}. */
function readBody(req) {
    return new Promise((resolve, reject) => {
        const type = req.headers['content-type'] || '';
        if (type.startsWith('multipart/form-data')) {
            const body = {}, files = {};
            const form = busboy({headers: req.headers});
            form.on('field', (name, value) => body[name] = value);
            form.on('file', (name, stream, info) => {
                const chunks = [];
                stream.on('data', c => chunks.push(c));
                stream.on('end', () => files[name] = {filename: info.filename, mimeType: info.mimeType, data: Buffer.concat(chunks)});
            });
            form.on('close', () => resolve({body, files}));
            form.on('error', reject);
            req.pipe(form);
            return;
        }
        const chunks = [];
        req.on('data', c => chunks.push(c));
        req.on('error', reject);
        req.on('end', () => {
            const text = Buffer.concat(chunks).toString('utf8');
            try {
                const body = !text.trim() ? {} : type.includes('application/x-www-form-urlencoded') ? querystring.parse(text) : JSON.parse(text);
                resolve({body: body || {}, files: {}});
            } catch (e) {
                reject(e);
            }
        });
    });
}

async function handle(req, res) {
    const url = new URL(req.url, 'http://localhost');
    const path = decodeURIComponent(url.pathname), q = Object.fromEntries(url.searchParams);
    const base = 'http://' + (req.headers.host || '127.0.0.1:' + PORT);
    const abs = p => !p ? '' : /^https?:/.test(p) ? p : base + p;
    let m;

    if (path.startsWith(API_PREFIX) && outage) {
        outage = false;
        return send(res, 500, '<html><body><h1>500 Internal Server Error</h1></body></html>', 'text/html; charset=utf-8');
    }
    if (path.startsWith(API_PREFIX)) {
        let parsed;
        try {
            parsed = await readBody(req);
        } catch (e) {
            return send(res, 400, {success: false, message: 'The request body could not be read'});
        }
        const reply = backend.handleApi({
            method: req.method, path: path.slice(API_PREFIX.length), q, body: parsed.body, files: parsed.files,
            token: req.headers['access-token'] || '', abs
        });
        console.log(req.method + ' ' + path.slice(API_PREFIX.length) + ' -> ' + reply.code + (reply.body.success ? '' : ' ' + reply.body.message));
        return send(res, reply.code, reply.body);
    }
    if ((m = /^\/maps\/api\/place\/(autocomplete|nearbysearch|textsearch)\/json$/.exec(path))) {
        return send(res, 200, m[1] === 'autocomplete' ? google.autocomplete(q) : google.search(q, base));
    }
    if (path === '/maps/api/geocode/json') return send(res, 200, google.geocode(q));
    if (path === '/maps/api/directions/json') return send(res, 200, google.directions(q, seed.settings.driver_speed_kmh));
    if ((m = /^\/site\/([\w-]+)$/.exec(path)) && assets.page(m[1])) {
        return send(res, 200, assets.page(m[1]), 'text/html; charset=utf-8');
    }
    if ((m = /^\/images\/([\w-]+)\.png$/.exec(path))) return send(res, 200, assets.png(m[1]), 'image/png');
    if ((m = /^\/uploads\/([\w.-]+)$/.exec(path)) && backend.upload(m[1])) {
        const file = backend.upload(m[1]);
        return send(res, 200, file.data, file.mime);
    }
    if (path === '/control/state' && req.method === 'GET') return send(res, 200, backend.dump());
    if (path === '/control/outage' && req.method === 'POST') return send(res, 200, {success: outage = true});
    if ((m = /^\/control\/order\/(\d+)\/([\w-]+)$/.exec(path)) && req.method === 'POST') {
        let parsed;
        try {
            parsed = await readBody(req);
        } catch (e) {
            return send(res, 400, {success: false, message: 'The request body could not be read'});
        }
        const reply = backend.handleControl(m[1], m[2], parsed.body);
        console.log('control ' + m[2] + ' order ' + m[1] + ' -> ' + reply.code + (reply.body.success ? '' : ' ' + reply.body.message));
        return send(res, reply.code, reply.body);
    }
    send(res, 404, {success: false, message: 'Page not found.'});
}

const server = http.createServer((req, res) => handle(req, res).catch(e => {
    console.error(e);
    send(res, 500, {success: false, message: 'Internal server error'});
}));

// socket.io 2.x speaks Engine.IO v3, the protocol of the app's socket.io-client 0.8.
const io = socketio(server);
const payload = data => typeof data === 'string' ? JSON.parse(data) : data || {};

io.on('connection', socket => {
    socket.on('start_tracking', data => {
        try {
            socket.join('order:' + payload(data).orderId);
        } catch (e) {
            console.error('start_tracking: ' + e.message);
        }
    });
    // What the driver app sends: relayed like a /control/order/<id>/driver-location call.
    socket.on('update_location', data => {
        try {
            const p = payload(data);
            backend.driverLocation(p.orderId, p.latitude, p.longitude);
        } catch (e) {
            console.error('update_location: ' + e.message);
        }
    });
});

backend.onDriverLocation(o => io.to('order:' + o.id).emit('new_location', {
    orderId: String(o.id), latitude: o.driver_location.latitude, longitude: o.driver_location.longitude, status: o.tracking_state
}));

server.listen(PORT, '127.0.0.1', () => console.log('Stub server on http://127.0.0.1:' + PORT));
