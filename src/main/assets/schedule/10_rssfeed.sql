INSERT INTO Texts (foreign_id, type, value) VALUES
  (102900, 0, 'Retry'),
  (20016, 1, '%d new items'), (20016, 2, '%d new item'), (20016, 3, '%d new items');
INSERT INTO AppConfiguration (config_key, value) VALUES
  ('rss_items', 'entry'),
  ('rss_item_title', 'title'),
  ('rss_item_subtitle', 'summary'),
  ('rss_item_content', 'content'),
  ('rss_item_content_url', 'id'),
  ('rss_item_date', 'updated'),
  ('rss_item_date_format', 'yyyy-MM-dd''T''HH:mm:ssX'),
  ('rss_item_image_url', 'thumbnail');
