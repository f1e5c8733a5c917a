// Stand-in for the O2O app's backend (Config.ApiServer / Config.ImgServer): REST and socket.io (2.x, for
// socket.io-client 0.6.0) on one HTTP server at 127.0.0.1:$PORT (default 3900). State lives in memory, seeded
// from data.json. Start: cd stubs/server && npm install && PORT=3900 node server.js
// Images: GET /img/<path> gives an uploaded avatar or a grey placeholder PNG (point ImgServer at http://127.0.0.1:PORT/img/).
// SMS codes (captcha, address check) are random and printed as "CODE <phone> <code>".
// Calls signed by the app (login, register, set/passwd, captcha, exists, version) need Authorization =
// base64(HmacSHA1("YOUR_HMAC_KEY", uri + http.agent)), http.agent being the User-Agent (less a " Java/x" tail) or "null".
// Stand-in-only calls (bodies form-encoded or JSON, no session):
//   GET  /_stub/code/{phone}                 last code sent to phone: {result:"SUCCESS",data:"482913"}
//   POST /_stub/say {shopId,userId,content}  a shop writes to a user: `say` to the user's socket, else kept for `offlineMsg`
//   POST /_stub/notify {orderId,status[,reason]}  sets an order's status (1..10); 2, 3, 5, 6 send `notify` (else kept for `offOrderMsg`)
//   POST /_stub/announce {msg}               platform announcement: `announceNotify`, else kept for `offAnnounceMsg`
//   POST /_stub/shop {shopId,traStatus}      opens (on, the default) or closes (off, tsb) a shop
//   POST /_stub/clock {hm}                   time of day ("HH:mm", empty = real) the checkout's delivery times start from
// A shop's side may also connect by socket.io: emit online4mc(shopUserId, "2") (shopUserId = 1000 + shopId), then say(...).
'use strict';
const http = require('http'), crypto = require('crypto'), fs = require('fs'), path = require('path'), zlib = require('zlib');
const D = JSON.parse(fs.readFileSync(path.join(__dirname, 'data.json'), 'utf8'));
const PORT = +process.env.PORT || 3900, DAY = 864e5;
const AUTH_FAIL = JSON.stringify({result: 5, msg: '认证失败'});
const ok = data => ({result: 'SUCCESS', msg: '', data: data === undefined ? '' : data});
const err = (code, msg, data) => ({result: String(code), msg, data});
const r2 = x => Math.round(x * 100) / 100;
const km = (a, b, c, d) => { const r = Math.PI / 180, x = Math.sin((c - a) * r / 2) ** 2 + Math.cos(a * r) * Math.cos(c * r) * Math.sin((d - b) * r / 2) ** 2; return 12742 * Math.asin(Math.sqrt(x)); };
const json = s => { try { return typeof s === 'string' ? JSON.parse(s) : s; } catch (e) { return null; } };
const isPhone = p => /^1\d{10}$/.test(p || '');
const secs = hm => +hm.slice(0, 2) * 3600 + +hm.slice(3, 5) * 60;

// ---- state
const S = {}, P = {}, SU = {}, U = {}, sessions = new Map(), codes = new Map(), socks = new Map(), offline = new Map();
let clock = null;
const uploads = new Map(), orders = [], feedback = [], seq = {user: 1, addr: 100, loc: 100, order: 10000, notice: 0, msg: 0};
for (const s of D.shops) {
	S[s._id] = Object.assign({imgUrl: `shop/${s._id}.png`, traStatus: 'on', deliStatus: 'on'}, s);
	s.su = S[s._id].su = {_id: 1000 + s._id, nick: s.name + '店主', imgUrl: `avatar/${1000 + s._id}.png`, shop: S[s._id]};
	SU[s.su._id] = s.su;
	for (const p of s.products) P[p._id] = {s: S[s._id], p: Object.assign(p, Object.assign({rate: 0, status: 'on', desc: '', imgUrls: [`product/${p._id}.png`], props: [], mulitiProps: [], combProps: []}, p))};
}
const newUser = o => { const u = Object.assign({nick: '', imgUrl: '', status: 0, addresses: [], locations: [], follows: [], contacts: {}, pendingNotices: [], verified: []}, o); U[u._id] = u; seq.user = Math.max(seq.user, u._id); return u; };
D.users.forEach(newUser);
const byMobile = m => Object.values(U).find(u => u.mobile === m);
const announcements = D.announcements.map((msg, i) => ({msg, createTime: Date.now() - (i + 1) * 36e5, seen: new Set()}));
const pos = u => u.loc || u.locations[0] || D.center;

// ---- codes
function sendCode(phone, type) {
	const code = String(crypto.randomInt(100000, 1000000));
	codes.set(phone, {code, type, at: Date.now()});
	console.log(`CODE ${phone} ${code}`);
}
function useCode(phone, type, code, wrong, none) { // null when the code is right
	const c = codes.get(phone);
	if (!c || c.type !== type) return none;
	if (Date.now() - c.at > 5 * 6e4) return '9';
	if (c.code !== String(code || '').trim()) return wrong;
	codes.delete(phone);
	return null;
}

// ---- socket side
const emitTo = (id, ev, data) => { const so = socks.get(String(id)); if (so) so.emit(ev, data); return !!so; };
const online = id => socks.has(String(id)) ? 'on' : 'off';
function linkRow(u, s) {
	const c = u.contacts[s._id] || {}, p = pos(u);
	return {_shopUserId: {_id: String(s.su._id), nick: s.su.nick, imgUrl: s.su.imgUrl, onOffLine: online(s.su._id), signature: c.last || '', _shopId: s._id, to: String(u._id)},
		distance: r2(km(p.lat, p.lng, s.lat, s.lng)), isFollow: u.follows.includes(s._id) ? 'on' : 'off', page: 1, chatDate: c.chatDate || 0};
}
function contact(u, s, last, date) { // returns true when the contact is new
	const isNew = !u.contacts[s._id];
	const c = u.contacts[s._id] || (u.contacts[s._id] = {});
	if (last !== undefined) { c.last = last; c.chatDate = date; }
	return isNew;
}
function say(from, to, msg) { // relays a chat message between a user and a shop user, or keeps it offline
	const now = Date.now(), m = {_id: String(++seq.msg), from: String(from), to: String(to), msg: String(msg == null ? '' : msg), date: now};
	const u = U[from] || U[to], su = SU[from] || SU[to];
	if (u && su && contact(u, su.shop, m.msg, now) && U[to]) emitTo(to, 'linkman_add', linkRow(u, su.shop));
	const f = U[from] || SU[from] || {};
	const sent = emitTo(to, 'say', {_id: m._id, from: m.from, to: m.to, msg: m.msg, respDate: now, msgId: now,
		userTypeId: String(U[from] ? D.userTypeId : D.shopUserTypeId), imgUrl: f.imgUrl || ''});
	if (!sent) (offline.get(m.to) || offline.set(m.to, []).get(m.to)).push(m);
	return m;
}
function sendOffline(so, id) {
	const list = offline.get(id) || [], by = {};
	for (const m of list) (by[m.from] || (by[m.from] = {from: m.from, to: id, lastSendDate: 0, msgs: []})).msgs.push({_id: m._id, msg: m.msg, date: m.date});
	Object.values(by).forEach(g => g.lastSendDate = g.msgs[g.msgs.length - 1].date);
	if (list.length) so.emit('offlineMsg', {status: 'on', msgs: Object.values(by)});
}
function presence(id, status) {
	const ev = status === 'on' ? 'online' : 'offline';
	if (U[id]) for (const sid in U[id].contacts) emitTo(S[sid].su._id, ev, {from: id, status});
	if (SU[id]) for (const u of Object.values(U)) if (u.contacts[SU[id].shop._id]) emitTo(u._id, ev, {from: id, status});
}
const userInfo = u => emitTo(u._id, 'userInfo', {_id: u._id, nick: u.nick, imgUrl: u.imgUrl});

// ---- orders
const TABS = {1: [1, 2, 7], 2: [3, 8], 3: [4, 5, 6, 9, 10]};
const NOTIFY_TYPE = {2: 6, 3: 7, 5: 2, 6: 5}; // order status -> notify type (6 shipped, 7 done, 2 shop cancel, 5 closed)
const last = o => o.status[o.status.length - 1];
const paid = o => r2(Math.max(o.price - o.promotions.reduce((a, p) => a + p.price, 0), 0) + o.deliPrice);
function coupon(u) {
	const mine = orders.filter(o => o.userId === u._id), today = new Date().setHours(0, 0, 0, 0);
	if (!mine.length) return {_id: 1, price: D.coupon.first};
	if (!mine.some(o => o.createTime >= today)) return {_id: 2, price: D.coupon.daily};
	return {_id: 0, price: 0};
}
function lines(s, products) { // null when a product can't be sold
	const items = [];
	for (const x of products || []) {
		const e = P[x.productId], cp = e && x.cpropId ? e.p.combProps.find(c => c._id == x.cpropId) : null;
		if (!e || e.s !== s || e.p.status !== 'on' || (x.cpropId && (!cp || cp.status !== 'on')) || !(+x.num > 0)) return null;
		const unit = r2((cp ? cp.price : e.p.price) * (e.p.rate ? e.p.rate / 10 : 1));
		items.push({_id: e.p._id, name: e.p.name, price: unit, num: +x.num, imgUrl: e.p.imgUrls[0] || '', combProp: cp && {_id: cp._id, price: cp.price, status: cp.status, props: cp.props}});
	}
	return items.length ? items : null;
}
function makeOrder(u, s, items, a, o) {
	const total = r2(items.reduce((t, i) => t + i.price * i.num, 0)), now = o.time || Date.now();
	const booked = o.deliveryTime ? new Date(now).setHours(0, 0, 0, 0) + o.deliveryTime * 1000 : 0;
	const order = {_id: ++seq.order, userId: u._id, shopId: s._id, products: items, price: total, deliPrice: total < s.basePrice ? s.deliPrice : 0,
		promotions: o.promotions || [], comments: o.comments || '', deliveryTime: o.deliveryTime || 0, payment: o.payment || 1,
		addr: {name: a.name, mobile: a.mobile, address: a.address}, hurry: 0, createTime: now,
		status: [{_id: 1, time: now, deliveryTime: booked, reason: ''}]};
	orders.push(order);
	u.defaultAddr = a._id;
	return order;
}
function setStatus(o, st, reason, time) {
	const t = time || Date.now();
	o.status.push({_id: st, time: t, deliveryTime: st === 2 ? 30 * 6e4 : 0, reason: reason || ''});
	const u = U[o.userId], s = S[o.shopId], p = o.products[0];
	const n = {notifyId: ++seq.notice, orderId: o._id, createTime: t, status: {_id: st, reason: reason || ''},
		product: {name: p.name, imgUrl: p.imgUrl, num: o.products.reduce((a, i) => a + i.num, 0)}, shop: {name: s.name, logo: s.imgUrl}};
	if (NOTIFY_TYPE[st] && !emitTo(u._id, 'notify', {type: NOTIFY_TYPE[st], data: n})) u.pendingNotices.push(n); // the app has notices for these only
}
function orderRow(o) {
	const s = S[o.shopId];
	return {_id: o._id, shopName: s.name, price: paid(o), hurry: o.hurry, deliveryTime: o.deliveryTime, status: last(o),
		product: {name: o.products[0].name, imgUrl: o.products[0].imgUrl}, imgUrls: o.products.length > 1 ? o.products.map(p => p.imgUrl) : []};
}
function track(o) {
	const s = S[o.shopId];
	return {_userId: o.userId, shopUser: {_id: s.su._id, mobile: s.mobile}, _shopId: {_id: s._id, name: s.name}, products: o.products,
		deliveryTime: o.deliveryTime, payment: o.payment, price: o.price, deliPrice: o.deliPrice, _addrId: o.addr, comments: o.comments,
		status: o.status, promotions: o.promotions};
}

// ---- shops and products
function shopRow(s, p) {
	return {_id: s._id, name: s.name, imgUrl: s.imgUrl, dis: r2(km(p.lat, p.lng, s.lat, s.lng)), basePrice: s.basePrice, traStatus: s.traStatus, activities: s.activities};
}
function near(p, keep, lastId) {
	let l = Object.values(S).filter(keep).map(s => shopRow(s, p)).filter(r => r.dis <= D.nearKm).sort((a, b) => a.dis - b.dis || a._id - b._id);
	if (+lastId) { const i = l.findIndex(r => r._id == lastId); l = i < 0 ? [] : l.slice(i + 1); }
	return l.slice(0, 20);
}
const matches = (s, kw) => !kw || s.name.includes(kw) || s.products.some(p => p.name.includes(kw));
function productPage(s, cateId, kw, pid, flag) { // groups by product category, 20 products a page; extaFlg = category id of the last one
	let items = [];
	for (const c of s.cates) if (!+cateId || c._id == cateId) for (const p of s.products) if (p.cateId === c._id && (!kw || p.name.includes(kw))) items.push([c, p]);
	if (flag) { const i = items.findIndex(([c, p]) => c._id == flag && p._id == pid); items = i < 0 ? [] : items.slice(i + 1); }
	items = items.slice(0, 20);
	const groups = [];
	for (const [c, p] of items) {
		let g = groups[groups.length - 1];
		if (!g || g.id !== c._id) groups.push(g = {id: c._id, cate: {name: c.name, rebate: c.rebate || 0}, products: []});
		g.products.push({_id: p._id, name: p.name, imgUrls: p.imgUrls, price: p.price, rate: p.rate});
	}
	return Object.assign(ok(groups.map(g => ({cate: g.cate, products: g.products}))), {extaFlg: items.length ? String(items[items.length - 1][0]._id) : ''});
}
const cates = (s, kw) => s.cates.filter(c => s.products.some(p => p.cateId === c._id && (!kw || p.name.includes(kw)))).map(c => ({_id: c._id, name: c.name}));
function shopInfo(u, s) {
	const p = pos(u);
	return ok({_id: s._id, name: s.name, imgUrl: s.imgUrl, basePrice: s.basePrice, dis: r2(km(p.lat, p.lng, s.lat, s.lng)), mobile: s.mobile,
		isFollow: u.follows.includes(s._id) ? 'on' : 'off', traffic: {beginTime: s.beginTime, endTime: s.endTime, status: s.traStatus},
		address: {full: s.address, abbr: s.name, loc: [s.lng, s.lat]}, activities: s.activities});
}
function productInfo(e) {
	return Object.assign({}, e.p, {_shopId: e.s._id, cates: [e.s.cates.find(c => c._id === e.p.cateId).name]});
}

// ---- addresses
function saveAddr(u, a, f) { // f = {name, mobile, address}; returns the reply
	if (!isPhone(f.mobile)) return err(4, '错误的手机号码');
	if (f.mobile === u.mobile || u.verified.includes(f.mobile)) { Object.assign(a, f, {checked: true, pending: null}); return ok(String(a._id)); }
	a.pending = f;
	sendCode(f.mobile, 'addr');
	return err(14, '请输入短信验证码', String(a._id));
}
const addrRow = a => ({_id: a._id, name: a.name, mobile: a.mobile, address: a.address});
const addrs = u => u.addresses.filter(a => a.checked !== false);

// ---- routes: [method, regex, handler(u, q, m, ctx), access] ; access: 0 session, 1 open, 2 signed by the app
const R = [];
const h = (m, re, fn, a) => R.push([m, re, fn, a || 0]);

h('POST', /^\/user\/login$/, (_, q, m, ctx) => {
	const u = byMobile(q.mobile);
	if (!u) return err(3, '手机号码未注册');
	if (q.type === 'ul') { const c = useCode(q.mobile, 'ul', q.password, '15', '15'); if (c) return err(c, c === '9' ? '验证码过期' : '验证码错误'); }
	else if (u.password !== q.password) return err(4, '密码错误');
	for (const [k, v] of sessions) if (v === u._id) sessions.delete(k);
	const sid = crypto.randomBytes(16).toString('hex');
	sessions.set(sid, u._id);
	ctx.cookie = `sid=${sid}; Path=/; HttpOnly`;
	return ok({_id: u._id, _typeId: D.userTypeId});
}, 2);
h('POST', /^\/user\/register$/, (_, q) => {
	if (!isPhone(q.mobile)) return err(4, '错误的手机号码');
	if (byMobile(q.mobile)) return err(6, '手机号码已注册');
	const c = useCode(q.mobile, 'uz', q.captcha, '4', '3');
	if (c) return err(c, '验证码无效');
	if (!q.password || q.password.length < 6) return err(2, '密码至少6位');
	newUser({_id: ++seq.user, mobile: q.mobile, password: q.password, nick: q.mobile.slice(0, 3) + '****' + q.mobile.slice(7)});
	return ok();
}, 2);
h('PUT', /^\/user\/set\/passwd$/, (_, q) => {
	const u = byMobile(q.mobile);
	if (!u) return err(3, '手机号码未注册');
	const c = useCode(q.mobile, 'ur', q.captcha, '4', '3');
	if (c) return err(c, '验证码无效');
	if (!q.password || q.password.length < 6) return err(2, '密码至少6位');
	u.password = q.password;
	return ok();
}, 2);
h('GET', /^\/captcha\/(?:voice\/)?(\w+)\/([^/]+)$/, (_, q, [, type, phone]) => {
	if (!['ul', 'ur', 'uz', 'um'].includes(type)) return err(1, '未知的验证码类型');
	if (!isPhone(phone)) return err(4, '错误的手机号码');
	const reg = !!byMobile(phone);
	if ((type === 'ul' || type === 'ur') && !reg) return err(3, '手机号码不存在');
	if ((type === 'uz' || type === 'um') && reg) return err(6, '手机号码已注册');
	sendCode(phone, type);
	return ok();
}, 2);
h('GET', /^\/user\/exists\/([^/]+)$/, (_, q, [, phone]) => ok(!!byMobile(phone)), 2);
h('GET', /^\/version\/new\/([^/]+)\/([^/]+)$/, (_, q, [, os, v]) => {
	const a = v.split('.').map(Number), b = D.version.name.split('.').map(Number);
	for (let i = 0; i < Math.max(a.length, b.length); i++) if ((a[i] || 0) !== (b[i] || 0))
		return (a[i] || 0) < (b[i] || 0) ? err(D.version.force ? 15 : 6, '发现新版本 ' + D.version.name, D.version.url) : err(11, '已是最新版本', '');
	return err(11, '已是最新版本', '');
}, 2);
h('GET', /^\/user\/logout$/, (_, q, m, ctx) => { sessions.delete(ctx.sid); ctx.cookie = 'sid=; Path=/; Max-Age=0'; return ok(); }, 1);
h('GET', /^\/user\/u\/short$/, u => ({id: u._id, status: u.status, imgUrl: u.imgUrl, mobile: u.mobile, nick: u.nick}));
h('PUT', /^\/user\/u\/nick$/, (u, q) => {
	if (!(q.nick || '').trim()) return err(2, '昵称不能为空');
	u.nick = q.nick.trim(); userInfo(u);
	return ok(u.nick);
});
h('PUT', /^\/user\/password$/, (u, q) => {
	if (q.oldPassword !== u.password) return err(3, '原密码错误');
	if (!q.newPassword || q.newPassword.length < 6) return err(2, '密码至少6位');
	u.password = q.newPassword;
	return ok();
});
h('PUT', /^\/user\/img$/, (u, q) => {
	const f = q.imgUrl && q.imgUrl.data ? q.imgUrl : Object.values(q).find(v => v && v.data);
	if (!f || !f.data.length) return err(2, '没有收到图片');
	const p = `user/${u._id}/${Date.now()}${path.extname(f.filename || '') || '.jpg'}`;
	uploads.set(p, f.data);
	u.imgUrl = p; userInfo(u);
	return ok(p);
});
h('PUT', /^\/user\/mobile$/, (u, q) => {
	if (!isPhone(q.mobile)) return err(2, '手机号码无效');
	if (byMobile(q.mobile)) return err(6, '手机号码已被占用');
	if (q.password !== u.password) return err(3, '密码错误');
	const c = useCode(q.mobile, 'um', q.captcha, '4', '4');
	if (c) return err(c, '验证码无效');
	u.mobile = q.mobile;
	return ok();
});
h('GET', /^\/shopVet\/own\/(\d+)$/, (u, q, [, tab]) => ok((u.vets || {})[tab] || []));
h('PUT', /^\/feedback$/, (u, q) => {
	if (!(q.content || '').trim()) return err(2, '内容不能为空');
	feedback.push({userId: u._id, content: q.content, from: q.from, time: Date.now()});
	console.log(`FEEDBACK ${u._id} ${q.content}`);
	return ok();
});
h('GET', /^\/banner$/, u => orders.some(o => o.userId === u._id) ? ok() : err(1, D.banner));

// positions and shops
h('PUT', /^\/user\/currentLoc$/, (u, q) => {
	if (isNaN(parseFloat(q.lat)) || isNaN(parseFloat(q.lng))) return err(2, '位置无效');
	u.loc = {lat: +q.lat, lng: +q.lng};
	return ok();
});
h('GET', /^\/location$/, u => ok(u.locations));
h('POST', /^\/location$/, (u, q) => {
	if (isNaN(parseFloat(q.lat)) || isNaN(parseFloat(q.lng)) || !q.abbr) return err(2, '位置无效');
	let l = u.locations.find(l => l.abbr === q.abbr);
	if (l) u.locations.splice(u.locations.indexOf(l), 1); else l = {_id: ++seq.loc};
	Object.assign(l, {abbr: q.abbr, lat: +q.lat, lng: +q.lng});
	u.locations.unshift(l);
	return ok(l);
});
h('DELETE', /^\/location$/, (u, q) => {
	const i = u.locations.findIndex(l => l._id == q.locId);
	if (i < 0) return err(7, '没有这个位置');
	u.locations.splice(i, 1);
	return ok(true);
});
h('GET', /^\/shopCate\/top$/, u => ok(D.shopCates.filter(c => near(pos(u), s => s.cateId === c._id).length)));
h('GET', /^\/shop\/nears\/q\/([^/]*)(?:\/(\d+))?$/, (u, q, [, kw, lastId]) => ok(near(pos(u), s => matches(s, kw), lastId)));
h('GET', /^\/shop\/nears\/(\d+)(?:\/(\d+))?$/, (u, q, [, cate, lastId]) => ok(near(pos(u), s => !+cate || s.cateId == cate, lastId)));
h('GET', /^\/shop\/info\/(?:x1\/)?(\d+)$/, (u, q, [, id]) => S[id] ? shopInfo(u, S[id]) : err(7, '没有这个店铺'));
h('GET', /^\/shop\/cate\/(\d+)(?:\/(.*))?$/, (u, q, [, id, kw]) => S[id] ? ok(cates(S[id], kw === 'null' ? '' : kw)) : err(7, '没有这个店铺'));
h('GET', /^\/product\/list\/x1\/(\d+)\/(.*)$/, (u, q, [, id, rest]) => {
	const s = S[id], a = rest.split('/');
	if (!s) return err(7, '没有这个店铺');
	// {cate} | {kw}/{cate} | {cate}/{lastPid}/{extaFlg} | {kw}/{cate}/{lastPid}/{extaFlg}
	const [kw, cate, pid, flag] = a.length === 1 ? ['', a[0]] : a.length === 2 ? a : a.length === 3 ? ['', ...a] : a;
	return productPage(s, cate, kw, pid, flag);
});
h('GET', /^\/product\/mulitiProps\/(\d+)$/, (u, q, [, id]) => {
	const e = P[id];
	return e ? ok({price: e.p.price, status: e.p.status, rate: e.p.rate, combProps: e.p.combProps, mulitiProps: e.p.mulitiProps}) : err(7, '商品不存在');
});
h('GET', /^\/product\/ud\/(\d+)(?:\/\d+)?$/, (u, q, [, id]) => P[id] ? ok(productInfo(P[id])) : err(7, '商品不存在'));
// older screens: a shop's categories and follow state; products of a category (or matching a keyword), 20 a page after lastId when flag is 1
h('GET', /^\/shop\/init\/(-?\d+)$/, (u, q, [, id]) => { const s = S[id];
	return s ? ok({basePrice: s.basePrice, isFollow: u.follows.includes(s._id) ? 'on' : 'off', delivery: s.deliStatus, cates: cates(s)}) : err(7, '没有这个店铺'); });
h('GET', /^\/product\/list\/q\/(-?\d+)\/([^/]*)\/(\d)\/(\d+)$/, (u, q, [, id, key, flag, last]) => {
	const s = S[id];
	if (!s) return err(7, '没有这个店铺');
	const c = s.cates.find(c => c._id == key);
	let l = s.products.filter(p => c ? p.cateId === c._id : p.name.includes(key));
	if (flag === '1') { const i = l.findIndex(p => p._id == last); l = i < 0 ? [] : l.slice(i + 1); }
	return ok(l.slice(0, 20).map(p => ({_id: p._id, name: p.name, imgUrls: p.imgUrls, price: p.price, rate: p.rate})));
});
h('POST', /^\/product\/u\/sync\/x1$/, (u, q) => {
	const areas = json(q.areas);
	if (!Array.isArray(areas)) return err(2, '参数错误');
	return ok(areas.map(a => {
		const [lng, lat] = a.loc || [], shops = [];
		for (const id in a.ids || {}) {
			const e = P[id];
			if (!e) continue;
			let g = shops.find(g => g.shopId === e.s._id);
			if (!g) {
				const s = e.s, out = lat != null && km(lat, lng, s.lat, s.lng) > s.radius;
				shops.push(g = {shopId: s._id, shopName: s.name, basePrice: s.basePrice, deliPrice: s.deliPrice, traStatus: s.traStatus,
					deliStatus: out ? 'odr' : s.deliStatus, fail: out ? 1 : 0, loc: [s.lng, s.lat], products: []});
			}
			const p = e.p, specs = (a.ids[id] || []).map(String);
			g.products.push({_id: p._id, name: p.name, price: p.price, rate: p.rate, imgUrl: p.imgUrls[0] || '', delFlg: p.status === 'del' ? 1 : 0,
				status: p.status, comProps: p.combProps.filter(c => specs.includes(c._id))});
		}
		return {locId: a.locId, shops};
	}));
});

// follows and chat contacts
h('PUT', /^\/uf\/follow$/, (u, q) => {
	const s = S[q.shopId];
	if (!s) return err(7, '没有这个店铺');
	const was = u.follows.includes(s._id);
	if (q.status === 'off') u.follows = u.follows.filter(x => x !== s._id);
	else if (!was) u.follows.push(s._id);
	return ok({isFirst: !was && q.status !== 'off' ? 1 : 0, isFollow: q.status === 'off' ? 'off' : 'on',
		shopUser: {_id: s.su._id, onOffLine: online(s.su._id), nicke: s.su.nick, imgUrl: s.su.imgUrl}});
});
h('GET', /^\/uf\/follow\/cancel\/(\d+)$/, (u, q, [, id]) => {
	const s = SU[id] ? SU[id].shop : S[id];
	if (!s || !u.follows.includes(s._id)) return err(7, '没有关注这个店铺');
	u.follows = u.follows.filter(x => x !== s._id);
	return ok();
});
h('GET', /^\/uf$/, u => ok(u.follows.map(id => { const s = S[id], p = pos(u);
	return {_id: s.su._id, _shopId: s._id, imgUrl: s.imgUrl, nick: s.name, distance: r2(km(p.lat, p.lng, s.lat, s.lng)), onOffLine: online(s.su._id)}; })));
h('GET', /^\/uf\/chat\/(\d+)$/, (u, q, [, id]) => {
	const s = S[id];
	if (!s) return err(7, '没有这个店铺');
	contact(u, s);
	return ok({_id: s.su._id, nick: s.su.nick, imgUrl: s.su.imgUrl, onOffLine: online(s.su._id)});
});

// addresses
h('GET', /^\/address$/, u => addrs(u).map(addrRow));
h('POST', /^\/address$/, (u, q) => {
	if (!q.name || !q.address) return err(2, '请填写完整地址');
	const a = {_id: ++seq.addr, checked: false};
	const r = saveAddr(u, a, {name: q.name, mobile: q.mobile, address: q.address});
	if (r.result !== '4') u.addresses.unshift(a);
	return r;
});
h('PUT', /^\/address$/, (u, q) => {
	const a = u.addresses.find(a => a._id == q.addrId);
	if (!a) return err(7, '地址不存在');
	return saveAddr(u, a, {name: q.name || a.name, mobile: q.mobile || a.mobile, address: q.address || a.address});
});
h('DELETE', /^\/address$/, (u, q) => {
	const i = u.addresses.findIndex(a => a._id == q.addrId);
	if (i < 0) return err(7, '地址不存在');
	u.addresses.splice(i, 1);
	return ok();
});
h('GET', /^\/address\/check\/([^/]+)\/(\d+)$/, (u, q, [, code, id]) => {
	const a = u.addresses.find(a => a._id == id), f = a && a.pending;
	if (!f) return err(7, '手机号无效');
	const c = useCode(f.mobile, 'addr', code, '4', '7');
	if (c) return err(c, '验证码无效');
	u.verified.push(f.mobile);
	Object.assign(a, f, {checked: true, pending: null});
	return ok();
});

// checkout and orders
h('POST', /^\/order\/confirm\/init\/x1$/, (u, q) => {
	const ids = String(q.shopIds || '').replace(/[\[\]\s]/g, '').split(',').filter(Boolean).map(Number);
	const l = addrs(u), a = l.find(a => a._id === u.defaultAddr) || l[0], t = D.deliveryTimes;
	const now = new Date(), nowSec = clock ? secs(clock) : now.getHours() * 3600 + now.getMinutes() * 60;
	const begin = Math.max(secs(t.begin), (Math.floor(nowSec / t.interval) + 2) * t.interval), end = secs(t.end);
	return ok({address: a ? addrRow(a) : null, isControl: D.isControl, promotions: coupon(u),
		deliveryTimes: begin <= end ? {beginTime: begin, endTime: end, interval: t.interval} : null,
		traffics: ids.filter(id => S[id]).map(id => ({_shopId: id, beginTime: S[id].beginTime, endTime: S[id].endTime,
			activity: S[id].activities.find(x => x._activityTypeId === 2) || null}))});
});
h('POST', /^\/order\/x1$/, (u, q) => {
	const a = addrs(u).find(a => a._id == q.addrId), cars = json(q.shoppingCar), loc = json(q.loc) || {};
	if (!a) return err(7, '收货地址不存在');
	if (!Array.isArray(cars)) return err(2, '参数错误');
	let cp = coupon(u);
	const res = [];
	for (const c of cars) {
		const s = S[c.shopId], items = s && lines(s, c.products);
		let st = 5;
		if (!s || !items) st = 3; // product gone, off sale or not of this shop
		else if (s.traStatus !== 'on' || s.deliStatus === 'off') st = 1;
		else if (loc.lat && km(loc.lat, loc.lng, s.lat, s.lng) > s.radius) st = 2;
		else if (items.reduce((t, i) => t + i.price * i.num, 0) < s.basePrice && !s.deliPrice) st = 4;
		if (st !== 5) { res.push({shopId: +c.shopId, status: st}); continue; }
		const total = items.reduce((t, i) => t + i.price * i.num, 0), promos = [];
		for (const p of c.promotions || []) {
			if ((p._id === 1 || p._id === 2) && cp._id === p._id && +p.price === cp.price) { promos.push({_id: p._id, price: cp.price}); cp = {_id: 0}; }
			if (p._id === 3 && s.activities.some(x => x._activityTypeId === 2 && x.rule.some(r => r.man == p.man && r.song == p.price)) && total >= p.man)
				promos.push({_id: 3, price: +p.price, man: +p.man});
		}
		makeOrder(u, s, items, a, {promotions: promos, comments: c.comments, deliveryTime: +q.deliveryTime || 0, payment: +q.payment || 1});
		res.push({shopId: s._id, status: 5});
	}
	return ok(res);
});
const myOrder = (u, id) => orders.find(o => o._id == id && o.userId === u._id);
h('GET', /^\/order\/ux1\/(\d+)\/(\d+)\/(\d+)$/, (u, q, [, tab, direct, lastId]) => {
	const st = TABS[tab] || [];
	return ok(orders.filter(o => o.userId === u._id && st.includes(last(o)._id) && (+direct !== 1 || o._id < +lastId))
		.sort((a, b) => b._id - a._id).slice(0, 20).map(orderRow));
});
h('GET', /^\/order\/u\/x1\/(\d+)$/, (u, q, [, id]) => { const o = myOrder(u, id); return o ? track(o) : err(7, '订单不存在'); });
h('GET', /^\/order\/reminder\/(\d+)$/, (u, q, [, id]) => {
	const o = myOrder(u, id);
	if (!o) return err(7, '订单不存在');
	if (last(o)._id !== 1) return err(3, '订单已处理');
	if (o.hurry) return err(2, '你已经催过店主了');
	o.hurry = 1;
	console.log(`HURRY order ${o._id} shop ${o.shopId}`);
	return ok();
});
h('PUT', /^\/order\/cancel\/u\/?$/, (u, q) => {
	const o = myOrder(u, q.orderId);
	if (!o) return err(7, '订单不存在');
	if (last(o)._id !== 1) return err(3, '订单已处理，不能取消');
	o.status.push({_id: 4, time: Date.now(), deliveryTime: 0, reason: '用户取消'});
	return ok();
});

// stand-in-only
h('GET', /^\/_stub\/code\/([^/]+)$/, (_, q, [, phone]) => codes.has(phone) ? ok(codes.get(phone).code) : err(7, '没有发送过验证码'), 1);
h('POST', /^\/_stub\/say$/, (_, q) => {
	const s = S[q.shopId], u = U[q.userId];
	return s && u ? ok(say(s.su._id, u._id, q.content)) : err(7, '没有这个店铺或用户');
}, 1);
h('POST', /^\/_stub\/notify$/, (_, q) => {
	const o = orders.find(o => o._id == q.orderId), st = +q.status;
	if (!o || !(st >= 1 && st <= 10)) return err(7, '没有这个订单或状态');
	setStatus(o, st, q.reason);
	return ok(track(o));
}, 1);
h('POST', /^\/_stub\/shop$/, (_, q) => { const s = S[q.shopId]; if (!s) return err(7, '没有这个店铺'); s.traStatus = q.traStatus || 'on'; return ok(); }, 1);
h('POST', /^\/_stub\/clock$/, (_, q) => { clock = q.hm || null; return ok(); }, 1);
h('POST', /^\/_stub\/announce$/, (_, q) => {
	if (!q.msg) return err(2, '内容不能为空');
	const a = {msg: q.msg, createTime: Date.now(), seen: new Set()};
	announcements.unshift(a);
	for (const id of socks.keys()) if (U[id] && emitTo(id, 'announceNotify', {msg: a.msg, createTime: a.createTime})) a.seen.add(id);
	return ok();
}, 1);

// ---- seed orders and chats
for (const o of D.orders || []) {
	const u = U[o.userId], s = S[o.shopId], t = Date.now() - o.daysAgo * DAY;
	const order = makeOrder(u, s, lines(s, o.products), u.addresses.find(a => a._id === o.addrId), {time: t});
	o.status.slice(1).forEach((st, i) => NOTIFY_TYPE[st] ? setStatus(order, st, '', t + (i + 1) * 36e5) : order.status.push({_id: st, time: t + (i + 1) * 36e5, deliveryTime: 0, reason: st === 4 ? '用户取消' : ''}));
}
for (const c of D.chats || []) say(S[c.shopId].su._id, c.userId, c.msg);

// ---- http
const CRC = Array.from({length: 256}, (_, n) => { for (let k = 0; k < 8; k++) n = n & 1 ? 0xEDB88320 ^ (n >>> 1) : n >>> 1; return n >>> 0; });
const crc = b => { let c = ~0; for (const x of b) c = CRC[(c ^ x) & 255] ^ (c >>> 8); return (~c) >>> 0; };
const chunk = (t, d) => { const b = Buffer.alloc(8 + d.length + 4); b.writeUInt32BE(d.length); b.write(t, 4); d.copy(b, 8); b.writeUInt32BE(crc(b.subarray(4, 8 + d.length)), 8 + d.length); return b; };
const hdr = Buffer.from([0, 0, 0, 100, 0, 0, 0, 100, 8, 2, 0, 0, 0]), row = Buffer.concat([Buffer.from([0]), Buffer.alloc(300, 0xdd)]);
const PNG = Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'), chunk('IHDR', hdr), chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(100).fill(row)))), chunk('IEND', Buffer.alloc(0))]);

function multipart(buf, boundary) {
	const out = {}, sep = Buffer.from('--' + boundary);
	for (let i = buf.indexOf(sep), j; i >= 0 && (j = buf.indexOf(sep, i + sep.length)) >= 0; i = j) {
		const part = buf.subarray(i + sep.length + 2, j - 2), k = part.indexOf('\r\n\r\n');
		if (k < 0) continue;
		const head = part.subarray(0, k).toString(), name = /name="([^"]*)"/.exec(head), file = /filename="([^"]*)"/.exec(head);
		if (name) out[name[1]] = file ? {filename: file[1], data: part.subarray(k + 4)} : part.subarray(k + 4).toString();
	}
	return out;
}
function params(req, url, buf) {
	const q = Object.fromEntries(url.searchParams), ct = req.headers['content-type'] || '', b = /boundary=(?:"([^"]+)"|([^;]+))/.exec(ct);
	if (/multipart\/form-data/i.test(ct) && b) return Object.assign(q, multipart(buf, b[1] || b[2]));
	const s = buf.toString('utf8').trim();
	return Object.assign(q, s[0] === '{' && json(s) || Object.fromEntries(new URLSearchParams(s)));
}
function signed(req) {
	const a = (req.headers.authorization || '').trim(), ua = req.headers['user-agent'] || '';
	return [ua, ua.replace(/ ?Java\/\S+$/, ''), 'null'].some(x => crypto.createHmac('sha1', 'YOUR_HMAC_KEY').update(req.url + x).digest('base64') === a);
}
const server = http.createServer((req, res) => {
	const bufs = [];
	req.on('data', c => bufs.push(c)).on('end', () => {
		const url = new URL(req.url, 'http://127.0.0.1'), p = url.pathname;
		if (req.method === 'GET' && p.startsWith('/img/')) {
			const f = uploads.get(decodeURIComponent(p.slice(5)));
			res.writeHead(200, {'Content-Type': f ? (/\.png$/i.test(p) ? 'image/png' : 'image/jpeg') : 'image/png'});
			return res.end(f || PNG);
		}
		const ctx = {sid: (/(?:^|;\s*)sid=([^;]*)/.exec(req.headers.cookie || '') || [])[1]};
		let out = null;
		for (const [m, re, fn, access] of R) {
			const hit = m === req.method && re.exec(p);
			if (!hit) continue;
			const u = U[sessions.get(ctx.sid)];
			try {
				out = access === 0 && !u ? AUTH_FAIL : access === 2 && !signed(req) ? err(1, '签名错误')
					: fn(u, params(req, url, Buffer.concat(bufs)), hit.map(x => x === undefined ? x : decodeURIComponent(x)), ctx);
			} catch (e) { console.error(e); out = err(1, '服务器开小差'); }
			break;
		}
		const head = {'Content-Type': 'application/json; charset=utf-8'}, body = out === null ? '' : typeof out === 'string' ? out : JSON.stringify(out);
		if (ctx.cookie) head['Set-Cookie'] = ctx.cookie;
		console.log(`${req.method} ${req.url} -> ${out === null ? 404 : body.slice(0, 80)}`);
		res.writeHead(out === null ? 404 : 200, head);
		res.end(body);
	});
});

// socket.io-client 0.6.0 (engine.io-client 0.6) UTF-8-decodes every packet of a polling reply, as engine.io 1.x
// encoded them; engine.io 3 sends them plain, so Chinese text would be dropped until the websocket upgrade.
const eio = require('engine.io-parser'), encodePayload = eio.encodePayload;
eio.encodePayload = (packets, bin, cb) => {
	if (typeof bin === 'function') { cb = bin; bin = null; }
	if (bin && packets.some(p => Buffer.isBuffer(p.data))) return encodePayload(packets, bin, cb);
	let out = '';
	for (const p of packets) eio.encodePacket(p, bin, true, m => { out += m.length + ':' + m; });
	cb(packets.length ? out : '0:');
};
const io = require('socket.io')(server, {serveClient: false, cookie: false});
io.on('connection', so => {
	so.on('online4mc', id => {
		id = String(id);
		const old = socks.get(id);
		if (old && old !== so) { old.emit('offlineSelf'); old.uid = null; setTimeout(() => old.disconnect(true), 1000); }
		so.uid = id;
		socks.set(id, so);
		const u = U[id];
		if (u) {
			so.emit('userInfo', {_id: u._id, nick: u.nick, imgUrl: u.imgUrl});
			so.emit('linkman', {users: Object.keys(u.contacts).concat(u.follows.map(String)).filter((x, i, a) => a.indexOf(x) === i).map(sid => linkRow(u, S[sid]))});
			if (u.pendingNotices.length) so.emit('offOrderMsg', {status: 'on', msgs: u.pendingNotices.splice(0)});
			const ann = announcements.filter(a => !a.seen.has(id));
			if (ann.length) { ann.forEach(a => a.seen.add(id)); so.emit('offAnnounceMsg', {status: 'on', msgs: ann.map(a => ({msg: a.msg, createTime: a.createTime})).reverse()}); }
		}
		sendOffline(so, id);
		presence(id, 'on');
	});
	so.on('say', (from, typeId, to, msg, msgId) => {
		if (!so.uid) return;
		const m = say(so.uid, to, msg);
		so.emit('say_stats', {msgId: +msgId || 0, respDate: m.date});
	});
	so.on('offlineMsg_stat', (from, to) => {
		const me = so.uid || String(to);
		offline.set(me, (offline.get(me) || []).filter(m => m.from !== String(from)));
	});
	so.on('disconnect', () => {
		if (so.uid && socks.get(so.uid) === so) { socks.delete(so.uid); presence(so.uid, 'off'); }
	});
});
server.listen(PORT, '127.0.0.1', () => console.log(`o2o stand-in backend on http://127.0.0.1:${PORT}`));
